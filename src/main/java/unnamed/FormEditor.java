/*
 * Sets up the main screen and the presenter, then acts on the presenter's events with forms and
 * platform requests. startApp builds the canvas, puts it in the context, builds the presenter with
 * this object as its listener, shows the canvas and starts the presenter. onEvent opens a form
 * whose OK and Cancel come back to commandAction. Two fields decide what OK does: updateUrl, set
 * only for the update prompt, and request with the two text fields, set for the favourite form.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Starts the main canvas and the presenter, and carries out the presenter's requests: the
 * favourite form, the update prompt, opening links and closing the application.
 */
public final class FormEditor implements EventListener, CommandListener {
	private AppScreen context;
	private EventListener midlet;
	private MainCanvas canvas;
	private VrPresenter presenter;
	private Command okCommand;
	private Command cancelCommand;
	private Hashtable request;
	private TextField nameField = null;
	private TextField addressField = null;
	private String updateUrl = null;

	public FormEditor(AppScreen context, EventListener midlet) {
		this.context = context;
		this.midlet = midlet;
		LocalizedStrings strings = context.getTextProvider();
		this.okCommand = new Command(strings.getText(1000), Command.OK, 1);
		this.cancelCommand = new Command(strings.getText(1001), Command.CANCEL, 2);
	}

	/**
	 * The canvas goes into the context before the presenter is built, and is shown before the
	 * presenter starts.
	 */
	public final void startApp() {
		this.canvas = new MainCanvas(this.context);
		this.context.canvas = this.canvas;
		this.presenter = new VrPresenter(this, this.canvas, this.context);
		this.context.display.setCurrent(this.canvas);
		this.presenter.start();
	}

	/**
	 * Before startApp the canvas is null, so nothing is shut down.
	 */
	public final void dispose() {
		if (this.canvas != null) {
			this.canvas.shutdown();
		}
	}

	/**
	 * 1 asks for the update, 2 closes the application, 4 opens the banner's link, 5 shows the
	 * canvas again, and 6 and 7 open the form for a new or an edited favourite.
	 */
	public final void onEvent(Object source, int type, Object data) {
		Hashtable params = (Hashtable) data;
		switch (type) {
			case 1: {
				this.updateUrl = VrPresenter.getString(params, 6006);
				// With updateUrl set, OK opens the update link and closes the application instead
				// of saving.
				this.nameField = null;
				Form form = new Form("Обновление");
				form.append("Нужна новая версия программы " + VrPresenter.getString(params, 6004));
				this.show(form);
				break;
			}
			case 2:
				this.midlet.onEvent(this, 0, null);
				break;
			case 4:
				this.openUrl(VrPresenter.getString(params, 6006));
				break;
			case 5:
				this.context.display.setCurrent(this.canvas);
				break;
			case 6:
			case 7: {
				this.request = params;
				// Clearing updateUrl makes OK save the favourite rather than run the update.
				this.updateUrl = null;
				Form form = new Form(this.context.getTextProvider().getText(type == 6 ? 2017 : 2018));
				this.nameField = new TextField("Название", VrPresenter.getString(params, 6008), 64, TextField.ANY);
				this.addressField = new TextField("Адрес", VrPresenter.getString(params, 6009), 256, TextField.URL);
				form.append(this.nameField);
				form.append(this.addressField);
				this.show(form);
				break;
			}
		}
	}

	/**
	 * Cancel, and OK after a save, both return to the canvas; OK on the update prompt closes the
	 * application instead.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) {
			if (this.updateUrl != null) {
				this.openUrl(this.updateUrl);
				this.midlet.onEvent(this, 0, null);
				return;
			}
			Hashtable table = new Hashtable();
			// Only key 6000 is copied from the request; the name and address come from what the
			// user typed.
			table.put(new Integer(6000), this.request.get(new Integer(6000)));
			VrPresenter.putString(table, 6008, this.nameField.getString());
			VrPresenter.putString(table, 6009, this.addressField.getString());
			this.presenter.handleSaveRequest(table);
		}
		this.context.display.setCurrent(this.canvas);
	}

	private void show(Form form) {
		form.addCommand(this.okCommand);
		form.addCommand(this.cancelCommand);
		form.setCommandListener(this);
		this.context.display.setCurrent(form);
	}

	/**
	 * A failed request is only printed, so callers go on, and the update prompt still closes the
	 * application.
	 */
	private void openUrl(String url) {
		try {
			this.context.midHost.platformRequest(url);
		} catch (Exception e) {
			System.err.println("platformRequest: " + e);
		}
	}
}
