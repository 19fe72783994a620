/*
 * Main menu screen with three focusable sections stacked in bannerGroup: 0 is the banner, 1 is a
 * row of five icon cells and 2 is a rating slider. Keys and pointer taps move the focus through
 * selectCell, which redraws all three sections. FIRE or a second tap goes through activateItem,
 * which reports an event type to the navigator. Gaining focus shows a short popup that a Timer
 * removes after 2.5 s. Event type 0 is sent after any visible change.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Widget implements Skin {
	/**
	 * -1 until the first key or tap, then 0 for the banner, 1 for the icon row or 2 for the
	 * slider.
	 */
	private int section = -1;
	/**
	 * Index within the icon row and kept when moving between sections; selectCell limits it to
	 * 0..cellCount-1.
	 */
	private int item = -1;
	private Component bannerGroup;
	private Component titleBar;
	private Component popup = null;
	private Timer popupTimer = null;
	/**
	 * Slots 0..5 hold the normal icons and slots 6..11 the focused versions; setMenuCell picks the
	 * focused one by adding 6.
	 */
	private Component[] iconCells = new Component[12];
	private Component[] menuCells = new Component[5];
	private RatingBar optionSlider = null;
	private Component contentArea = null;
	private OutlinedPanel adBanner;
	private String[] iconPaths = new String[] {"/p1.png", "/s1.png", "/cg1.png", "/c1.png", "/f1.png", "/af1.png", "/p2.png", "/s2.png", "/cg2.png", "/c2.png", "/f2.png", "/af2.png"};
	/**
	 * Popup text for each icon index 0..5, used only when a cell gains focus.
	 */
	private String[] labels = new String[] {"Пуск", "Стоп", "Группы каналов", "Каналы", "Избранное", "Добавить в избранное"};
	private Font font;
	private int margin = 0;
	private int cellCount;
	
	public MainMenuScreen(UiContext context, EventListener navigator) {
		super(navigator, context);
		// Must be set before initUi, because createMenuPanel builds this many cells and selectCell
		// checks item against it.
		this.cellCount = 5;			
		this.initUi();
	}
	
	/**
	 * The banner size is only known from the context property, so the banner, its parent's height
	 * (banner height plus a margin above and below) and the whole group are laid out again when
	 * the screen is shown.
	 */
	public final void onShow() {
		this.adBanner.setSize(this.getBannerWidth(), this.getBannerHeight());
		this.adBanner.parent.setFixedHeight(this.adBanner.height + 2 * this.margin);
		this.bannerGroup.layout();
	}
	
	public final int getBannerHeight() {
		Object cval;
		// A BannerSize, Image or AnimationPlayer supplies the height; any other value or no value
		// falls back to 3.
		if((cval = this.context.getProperty("main.banner_item")) != null) {
			if(cval instanceof BannerSize) {
				BannerSize size = (BannerSize)cval;
				return size.height;
			}
			
			if(cval instanceof Image) {
				Image img = (Image)cval;
				return img.getHeight();
			}
			
			if(cval instanceof AnimationPlayer) {
				AnimationPlayer anim = (AnimationPlayer)cval;
				return anim.getHeight();
			}
		}
		

		return 3;
	}
	
	public final int getBannerWidth() {
		Object cval;
		// Same lookup as getBannerHeight, with a fallback width of 20.
		if((cval = this.context.getProperty("main.banner_item")) != null) {
			if(cval instanceof BannerSize) {
				BannerSize size = (BannerSize)cval;
				return size.width;
			}
			
			if(cval instanceof Image) {
				Image img = (Image)cval;
				return img.getWidth();
			}
			
			if(cval instanceof AnimationPlayer) {
				AnimationPlayer anim = (AnimationPlayer)cval;
				return anim.getWidth();
			}
		}
		

		return 20;	
	}
	
	public final boolean needsRepaint() {
		Object cval;
		// Only an animated banner asks for repaints, and only when advance reports a change.
		if((cval = this.context.getProperty("main.banner_item")) != null) {
			if(cval instanceof AnimationPlayer) {
				AnimationPlayer anim = (AnimationPlayer)cval;
				return anim.advance();
			}
		}
		
		return false;
	}
	
	/**
	 * With nothing focused, any key only focuses menu cell 0. Otherwise UP and DOWN change section,
	 * LEFT and RIGHT move within the menu or adjust the slider, and FIRE activates.
	 */
	public final void onKey(int code) {
		boolean changed = false;
		if(this.section == -1) {
			// The key code is ignored here; any key focuses the first icon cell.
			if(this.selectCell(1, 0)) {
				changed = true;
			}
		} else {
			switch(code) {
				case Canvas.UP:
					// UP from section 0 gives -1, which selectCell rejects, so nothing changes.
					if(this.selectCell(this.section - 1, this.item)) {
						changed = true;
					}
					break;
				case Canvas.LEFT:
					switch(this.section) {
						case 1:
							if(this.selectCell(this.section, this.item - 1)) {
								changed = true;
							}
							break;
						case 2:
							// Only section 2 changes the rating, and the new value is sent as
							// event type 5 only if setRating accepted it.
							if(this.setRating(this.optionSlider.rating - 1)) {
								changed = true;
								this.navigator.onEvent(this, 5, new Integer(this.optionSlider.rating));
							}
					}
					break;
				case Canvas.RIGHT:
					switch(this.section) {
						case 1:
							if(this.selectCell(this.section, this.item + 1)) {
								changed = true;
							}
							break;
						case 2:
							if(this.setRating(this.optionSlider.rating + 1)) {
								changed = true;
								this.navigator.onEvent(this, 5, new Integer(this.optionSlider.rating));
							}
					}
					break;
				case Canvas.DOWN:
					// DOWN from section 2 gives 3, which selectCell rejects.
					if(this.selectCell(this.section + 1, this.item)) {
						changed = true;
					}
					break;
				case Canvas.FIRE:
					// FIRE does not set changed; activateItem sends its own events.
					this.activateItem();
			}
		}
		
		if(changed) {
			this.navigator.onEvent(this, 0, null);
		}
		
	}
	
	public final void onRelease() {
	}
	
	public final void render(Graphics g) {
		// Painted title first, then the sections, then the popup so it lies over both.
		this.titleBar.paint(g);
		this.bannerGroup.paint(g);
		// The popup timer may clear the field meanwhile, so it is read once.
		Component popup = this.popup;
		if(popup != null) {
			popup.paint(g);
		}
	}
	
	public final void paintBanner(int x,int y,int w,int h,Graphics g){
		Object cval;
		if((cval = this.context.getProperty("main.banner_item")) != null) {
			// A BannerSize only reserves space; nothing is drawn for it.
			if(cval instanceof BannerSize) {
			}else{
			

			if(cval instanceof Image) {
				Image img = (Image)cval;
				g.drawImage(img, x,y, Graphics.TOP | Graphics.LEFT);
			}else{
				if(cval instanceof AnimationPlayer) {
					AnimationPlayer anim = (AnimationPlayer)cval;
					// An animation draws its current frame, and nothing when there is none.
					Image img = anim.currentImage();
					if(img != null) {
						g.drawImage(img, x,y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			}
		}
	}
	
	public final void onPointer(int x, int y) {
			Component source = this.bannerGroup.findChildAtKind(0, x, y);
			// The handlers are tried in order and the first that recognizes the tapped component
			// stops the rest.
			if(this.onBannerClick(source) || this.onIconClick(source) || this.onOptionClick(source, x, y)) {
				this.navigator.onEvent(this, 0, null);
			}
	}
	
	public final void onDrag(int y) {
	}
	
	public final void onMessage(String message) {
		// Replaces the info text in the content area with the message.
		StyledText text = new StyledText(1579104, 16744192, 255, this.font);
		text.setText(message);
		this.contentArea.removeAllChildren();
		this.contentArea.addChild(text);
		this.contentArea.layout();
	}
	
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Cell 0 shows icon 0 or icon 1 depending on enabled, so the menu is refreshed after the
		// flag changes.
		this.refreshMenu();
		this.refreshOptions();
	}
	
	public final void setTitles(String title, String subtitle) {
		super.setTitles(title, subtitle);
		// Each of these setters stores through the superclass and then rebuilds the whole info
		// text.
		this.updateInfo();
	}
	
	public final void setHint(String hint) {
		super.setHint(hint);
		this.updateInfo();
	}
	
	public final void setLabels(String leftLabel, String rightLabel) {
		super.setLabels(leftLabel, rightLabel);
		this.updateInfo();
	}
	
	public final boolean setRating(int stars) {
			// Accepts 0..10 and returns true only for a real change; at rating 10 a RIGHT asks for
			// 11, which is rejected, so no event 5 is sent.
			if(this.optionSlider != null && stars >= 0 && stars <= 10) {
				if(stars != this.optionSlider.rating) {
					this.optionSlider.rating = stars;
					return true;
				}
				return false;
			}
			return false;
	}
	
	private static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}
	
	private void activateItem() {
			Object cval;
			
			switch(this.section) {
			case 0:
				// Section 0 does nothing unless a banner value is set; type 2 is sent only while
				// enabled, before the banner type is checked.
				if((cval = this.context.getProperty("main.banner_item")) != null) {
					if(this.enabled) {
						this.navigator.onEvent(this, 2, null);
					}
					
					if(cval instanceof BannerSize) {
					}else{
					

					if(cval instanceof Image) {
						System.err.println("ad on fire");
						
					}else{
						if(cval instanceof AnimationPlayer) {
							AnimationPlayer anim = (AnimationPlayer)cval;
							// An animated banner is passed along as event type 8.
							this.navigator.onEvent(this, 8, anim);
						}
						
					}
					
					}
				}
				break;
			case 1:
				switch(this.item) {
				case 0:
					// Cell 0 sends type 2 while enabled and type 1 otherwise, matching the icon
					// refreshMenu shows there; cells 1..4 send types 3, 4, 6 and 7.
					this.navigator.onEvent(this, this.enabled ? 2 : 1, null);
					break;
				case 1:
					this.navigator.onEvent(this, 3, null);
					break;
				case 2:
					this.navigator.onEvent(this, 4, null);
					break;
				case 3:
					this.navigator.onEvent(this, 6, null);
					break;
				case 4:
					this.navigator.onEvent(this, 7, null);
				}
			}
	}
	
	/**
	 * Does nothing when no popup is shown, so the timer and a later showPopup can both call it.
	 */
	private void cancelPopup() {
			if(this.popup != null) {
				// The field is cleared first so render stops drawing the popup even if cancelling
				// the timer throws.
				this.popup = null;
				try{
					this.popupTimer.cancel();
				}catch(Exception e) {
				}
				this.popupTimer = null;
				this.navigator.onEvent(this, 0, null);
			}
	}
	
	private void initUi() {
		Theme decl = this.context.getStyle();
		this.font = decl.getFont();
		this.margin = decl.getValue(205);
		int w = decl.getValue(200);
		int h = decl.getValue(204);
		// The title bar and the section group share the same theme size; showPopup keeps popups
		// inside the title bar's bounds.
		Component titleUi = this.titleBar = new Component();
		titleUi.setFixedWidth(w);
		titleUi.setFixedHeight(h);
		titleUi.addChild(this.createTitle());
		titleUi.layout();
		Component home = this.bannerGroup = new Component();
		home.setFixedWidth(w);
		home.setFixedHeight(h);
		home.gap = this.margin;
		home.layoutMode = 1;
		// Children are added in section order: banner, icon row, slider, then the info text area.
		home.addChild(this.createBannerPanel());
		home.addChild(this.createMenuPanel());
		home.addChild(this.createOptionsPanel());
		home.addChild(this.createContentArea());
		home.layout();
		
	}
	
	private Component createBannerPanel() {
		Theme decl = this.context.getStyle();
		int color = decl.getValue(251);
		Component e = new Component();
		e.setBorderColors(1, 7569599, 4213376);
		e.setFixedHeight(32);
		this.adBanner = new OutlinedPanel(this, color);
		e.addChild(this.adBanner);
		// The panel is at least 32 high and grows to fit the banner plus a 1-pixel border above
		// and below.
		e.setFixedHeight(Math.max(this.adBanner.height + 2, 32));
		return e;
	}
	
	private Component createMenuPanel() {
		Component e;
		(e = new Component()).setBorderColors(1, 7569599, 4213376);
		e.setFixedHeight(32);
		e.layoutMode = 2;
		int i;
		// All twelve icons are loaded up front so setMenuCell only swaps existing components.
		for(i = 0; i < 12; ++i) {
			this.iconCells[i] = new ImageWidget(this.iconPaths[i]);
		}
		
		for(i = 0; i < this.cellCount; ++i) {
			this.menuCells[i] = new Component();
			this.menuCells[i].gap = 0;
			// Each cell is sized from the first icon; with a margin of 4 and a 24-pixel icon the
			// cell is 24 + 2·2 = 28 wide.
			this.menuCells[i].setFixedWidth(this.iconCells[0].width + 2 * (this.margin - 2));
			this.menuCells[i].setFixedHeight(this.iconCells[0].height);
			e.addChild(this.menuCells[i]);
		}
		
		// Fills the cells with their unfocused icons; with section still -1, none is active.
		this.refreshMenu();
		return e;
	}
	
	private Component createTitle() {
		Theme decl = this.context.getStyle();
		// Picks the larger title image when the theme width is at least 240.
		boolean qvga = decl.getValue(200) >= 240;
		Component widget = new ImageWidget(qvga ? "/vr_title_qvga_50.png" : "/vr_title_50.png");
		widget.alignment = Graphics.BOTTOM | Graphics.RIGHT;
		return widget;
	}
	
	private Component createContentArea() {
		this.contentArea = new Component();
		return this.contentArea;
	}
	
	private Component createOptionsPanel() {
		Component e;
		(e = new Component()).setBorderColors(1, 7569599, 4213376);
		e.setBorderColors(1, 7569599, 4213376);
		e.setFixedHeight(32);
		e.layoutMode = 2;
		this.optionSlider = new RatingBar(126);
		e.addChild(this.optionSlider);
		this.refreshOptions();
		return e;
	}
	
	private void setBannerSelected(boolean selected) {
		boolean current = this.adBanner.bordered;
		// The popup shows only when the banner goes from unselected to selected, not on each
		// refresh.
		if((this.adBanner.bordered = selected) && !current) {
			this.showPopup(this.adBanner, "Объявление");
		}
		
	}
	
	private void setMenuCell(int cellIndex, int iconIndex, boolean active) {
		// The old child is read before it is replaced so the popup shows only when the focused
		// image is new.
		Component current = this.menuCells[cellIndex].getChild(0);
		Component e = this.iconCells[iconIndex + (active ? 6 : 0)];
		this.menuCells[cellIndex].removeAllChildren();
		this.menuCells[cellIndex].addChild(e);
		this.menuCells[cellIndex].layout();
		if(active && current != e) {
			this.showPopup(this.menuCells[cellIndex], this.labels[iconIndex]);
		}
		
	}
	
	private boolean selectCell(int section, int item) {
			if(section >= 0 && section < 3) {
				if(item >= 0 && item < this.cellCount) {
					// Returns false when the target is out of range or already selected, so
					// callers send no event.
					if(section != this.section || item != this.item) {
						this.section = section;
						this.item = item;
						// All sections are refreshed so the section that lost focus drops its
						// highlight too.
						this.refreshMenu();
						this.refreshOptions();
						this.applySection();
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
	}
	
	private void updateInfo() {
			Theme decl = this.context.getStyle();
			int h = decl.getValue(201);
			int color = decl.getValue(251);
			// Taller screens (theme height of at least 320) put each value on its own line;
			// smaller ones join label and value with ": ". For example, with left label A, right
			// label B, title T and hint H on a small screen the text is "A: B\nT: H\n".
			boolean qvga = h >= 320;
			StyledText text = new StyledText(1579104, color, 255, this.font);
			StringBuffer buf = new StringBuffer();
			if(!isEmptyString(this.leftLabel)) {
				buf.append(this.leftLabel);
				buf.append(qvga ? "\n" : ": ");
			}
			
			if(!isEmptyString(this.rightLabel)) {
				buf.append(this.rightLabel + "\n");
			}
			
			int startLine = -1;
			int endLine = -1;
			// On tall screens two newlines separate the labels from the titles, and the range from
			// the first of them is recoloured below.
			if((!isEmptyString(this.title) || !isEmptyString(this.subtitle)) && qvga) {
				startLine = buf.length();
				buf.append("\n");
				endLine = buf.length();
				buf.append("\n");
			}
			
			if(!isEmptyString(this.title)) {
				buf.append(this.title);
				buf.append(qvga ? "\n" : ": ");
			}
			
			if(!isEmptyString(this.subtitle)) {
				buf.append(this.subtitle + "\n");
			}
			
			int startLineProgress = -1;
			int endLineProgress = -1;
			if(!isEmptyString(this.hint) && qvga) {
				startLineProgress = buf.length();
				buf.append("\n");
				endLineProgress = buf.length();
				buf.append("\n");
			}
			
			// The hint is always appended, even when empty.
			buf.append(this.hint + "\n");
			text.setText(buf.toString());
			// The recolour applies only when the separator was actually inserted.
			if(endLine > startLine && qvga) {
				text.setRangeColor(startLine, endLine, 1579104);
			}
			
			if(endLineProgress > startLineProgress && qvga) {
				text.setRangeColor(startLineProgress, endLineProgress, 1579104);
			}
			
			this.contentArea.removeAllChildren();
			this.contentArea.addChild(text);
			this.contentArea.layout();
	}
	
	private void setSliderFocused(boolean focused) {
		boolean current = this.optionSlider.focused;
		// Like the banner, the popup shows only on the change from unfocused to focused.
		if((this.optionSlider.focused = focused) && !current) {
			this.showPopup(this.optionSlider, "Звук");
		}
		
	}
	
	private void showPopup(Component anchor, String message) {
		// Only one popup exists at a time; the old one and its timer are dropped first.
		this.cancelPopup();
		Label text = new Label(this.font, message, 0, 9942015);
		Component popup = this.popup = new Component();
		popup.setSize(text.width + 4, text.height + 4);
		popup.setBorder(1, 16744192);
		popup.setBackgroundColor(1059427);
		popup.addChild(text);
		// The popup sits below the anchor, offset by the margin.
		int xOffset = anchor.absoluteX() + this.margin;
		int yOffset = anchor.absoluteY() + anchor.height + this.margin;
		// Overshoot past the title bar's right and bottom edges, less the margin, is subtracted.
		// Example: title bar 240 wide, margin 4, anchor at x 200, popup 50 wide: xOffset 204,
		// overshoot 204 + 50 − 236 = 18, so x becomes 186.
		int xd = xOffset + popup.width - (this.titleBar.width - this.margin);
		int yd = yOffset + popup.height - (this.titleBar.height - this.margin);
		
		if(xd > 0) {
			xOffset -= xd;
		}
		
		if(yd > 0) {
			yOffset -= yd;
		}
		
		this.popup.posX = xOffset;
		this.popup.posY = yOffset;
		this.popup.layout();
		this.popupTimer = new Timer();
		// The task runs on the timer's thread, not the UI thread; render reads the popup field
		// once for that reason.
		this.popupTimer.schedule(new TimerTask() {
			public final void run() {
				MainMenuScreen.runPopupTimeout(MainMenuScreen.this);
			}
		}, 2500L);
		this.navigator.onEvent(this, 0, null);
	}
	
	private void applySection() {
		// Only the banner's selection depends on the section here; the menu and the slider are
		// refreshed by selectCell itself.
		this.setBannerSelected(this.section == 0);
	}
	
	private void refreshMenu() {
		// Cell 0 shows icon 1 while enabled and icon 0 otherwise; cells 1..4 always show icons
		// 2..5.
		this.setMenuCell(0, this.enabled ? 1 : 0, this.section == 1 && this.item == 0);
		this.setMenuCell(1, 2, this.section == 1 && this.item == 1);
		this.setMenuCell(2, 3, this.section == 1 && this.item == 2);
		this.setMenuCell(3, 4, this.section == 1 && this.item == 3);
		this.setMenuCell(4, 5, this.section == 1 && this.item == 4);
	}
	
	private void refreshOptions() {
		this.setSliderFocused(this.section == 2);
	}
	
	private boolean onBannerClick(Component target) {
		if(target != this.adBanner) {
			return false;
		}else{
			// The first tap on the banner selects it and a second tap activates it.
			if(this.section != 0) {
				this.selectCell(0, 0);
			}else{
				this.activateItem();
			}
			
			return true;
		}
	}
	
	private boolean onIconClick(Component target) {
		if(!(target instanceof ImageWidget)) {
			return false;
		}else{
			for(int i = 0; i < 5; ++i) {
				// A tapped icon counts only if it sits directly in one of the five menu cells.
				if(this.menuCells[i] == target.parent) {
					if(this.section == 1 && this.item == i) {
						this.activateItem();
					}else{
						this.selectCell(1, i);
					}
					return true;
				}
			}
			
			return false;
		}
	}
	
	private boolean onOptionClick(Component target, int px, int py) {
			if(target != this.optionSlider) {
				return false;
			}else{
				// The tap position is made relative to the slider so starAt can map it to a
				// rating.
				int offsetX = px - target.absoluteX();
				this.context.getStyle();
				if(this.section != 2) {
					// Tapping the slider while it is unfocused only focuses it, with item 0.
					this.selectCell(2, 0);
				}else if(this.setRating(this.optionSlider.starAt(offsetX))) {
					this.navigator.onEvent(this, 5, new Integer(this.optionSlider.rating));
				}
				
				return true;
			}
	}
	
	/**
	 * Static entry point the popup timer task calls to remove the popup.
	 */
	public static void runPopupTimeout(MainMenuScreen ui) {
		ui.cancelPopup();
	}
}
