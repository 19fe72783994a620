package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class VrPresenter implements EventListener {

    private boolean autoPlaying;
    /** The Test1 thread that is running now; an older one stops at its next check. */
    private volatile Thread autoPlayThread = null;

    public static int getInt(Hashtable _table, int _key) {
        Integer val = (Integer) _table.get(new Integer(_key));
        if (val == null) {
            return -1;
        }
        return val.intValue();
    }

    public static String getString(Hashtable _table, int _key) {
        String val = (String) _table.get(new Integer(_key));
        if (val == null) {
            return "";
        }
        return val;
    }

    public static void putString(Hashtable _table, int _key, String _val) {
        _table.put(new Integer(_key), _val);
    }
    private static boolean pendingInit = false;

    private static boolean isVersionCompatible(String _lastVersion) {
        System.err.println("version compatible: " + _lastVersion);
        if ("1.5".equals(_lastVersion)) {
            return true;
        }
        // only the major part of the version has to match
        if (_lastVersion != null && _lastVersion.length() >= 2) {
            String s1 = "1.5".substring(0, 2);
            String s2 = _lastVersion.substring(0, 2);
            return s1.equals(s2);
        }
        return false;
    }
    private int fState = 0;
    private AppScreen fContext;
    private ScreenHost frame;
    private Screen currentScreen;
    private ScrollableTextList attentionList = null;
    private FavoritesScreen deviceInfoScreen = null;
    private InfoPanel aboutScreen = null;
    private Widget mainScreen = null;
    private ChannelData channelData;
    private Session storage;
    private EventListener parent;
    private StreamController engine;
    private TimeStampUpdater clock;
    private NavigationStack history = new NavigationStack();
    private int pendingIndex = -1;
    private boolean mainLoaded = false;
    private Vector channelLog = new Vector();

    public VrPresenter(EventListener _dispatcher, ScreenHost _frame, AppScreen _context) {
        autoPlaying = false;
        frame = _frame;
        fContext = _context;
        parent = _dispatcher;

        attentionList = new ScrollableTextList(fContext);
        aboutScreen = new InfoPanel(fContext);
        deviceInfoScreen = new FavoritesScreen(fContext);

        frame.setListener(this);

        engine = _context.streamController;
        engine.listener = this;
        ensureMainScreen();

        clock = new TimeStampUpdater(this, false);
    }

    public final void onEvent(Object _target, int _type, Object _aObject) {
        if (_target instanceof ScreenHost) {
            switch (_type) {
                case 0: {
                    if (history.size() > 1) {
                        goBack();
                        return;
                    }
                    notifyDone();
                    return;
                }
                case 1: {
                    updateCommands((CommandMenu) _aObject);
                    return;
                }
                case 7: {
                    mainLoaded = true;
                    break;
                }
            }
            return;
        }
        if (_target instanceof ChannelListState) {
            switch (_type) {
                case 0: {
                    handleCommand(2007);
                    return;
                }
            }
        } else if (_target instanceof CommandMenu) {
            handleCommand(((Integer) _aObject).intValue());
            return;
        } else if (_target instanceof StreamController) {
            switch (_type) {
                case 0: {
                    String message = (String) _aObject;
                    if (attentionList != null) {
                        attentionList.addLine(message);
                    }
                    break;
                }
                case 1: {
                    ensureMainScreen();
                    frame.showInfo("Звук");
                    frame.showStripe(false);
                    if (currentScreen == mainScreen && !mainScreen.enabled) {
                        mainScreen.setEnabled(true);
                    }
                    break;
                }
                case 2: {
                    ensureMainScreen();
                    mainScreen.setEnabled(false);
                    frame.showInfo("Готово");
                    frame.showStripe(false);
                    mainScreen.setTitles("", "");
                    break;
                }
                case 3: {
                    channelData = engine.getConfig();
                    storage = engine.getSession();
                    engine.ensureCurrentItem();
                    if (isVersionCompatible(channelData.version)) {
                        updateTitleFromStorage();
                        frame.showInfo("Готово");
                        frame.showStripe(false);
                    } else {
                        Hashtable vParams = new Hashtable();
                        putString(vParams, 6007, "true");
                        putString(vParams, 6006, channelData.updateUrl);
                        putString(vParams, 6004, channelData.updateId);
                        parent.onEvent(this, 1, vParams);
                    }
                    break;
                }
                case 4: {
                    frame.showInfo("Буферизация");
                    frame.showStripe(true);
                    break;
                }
                case 5: {
                    ensureMainScreen();
                    mainScreen.onMessage((String) _aObject);
                    frame.showInfo("Ошибка");
                    frame.showStripe(false);
                    if (attentionList != null) {
                        attentionList.addLine((String) _aObject);
                    }
                    break;
                }
                case 6: {
                    parent.onEvent(this, 5, null);
                    break;
                }
                case 7: {
                    ensureMainScreen();
                    mainScreen.setHint((String) _aObject);
                    break;
                }
                case 8: {
                    ensureMainScreen();
                    fContext.setProperty("main.banner_item", _aObject);
                    mainScreen.onShow();
                    break;
                }
            }
            frame.repaint();
            return;
        } else if (_target instanceof IcyMetadataStream) {
            switch (_type) {
                case 0: {
                    IcyMetadataStream icym = (IcyMetadataStream) _target;
                    attentionList.addLine("Artist: " + icym.artist + " - " + "Название:" + icym.title);
                    if (mainScreen != null) {
                        mainScreen.setTitles(icym.artist, icym.title);
                    }
                    frame.repaint();
                    return;
                }
            }
        } else if (_target instanceof TimeStampUpdater) {
            switch (_type) {
                case 0: {
                    if (fState == 4 || fState == 6) {
                        frame.setTitle((String) _aObject);
                    }
                    return;
                }
            }
        } else if (_target instanceof Widget) {
            switch (_type) {
                case 0: {
                    frame.repaint();
                    return;
                }
                case 1: {
                    if (_aObject == null) {
                        reconnect();
                    } else {
                        int index = ((Integer) _aObject).intValue();
                        selectChannel(index);
                    }
                    frame.repaint();
                    return;
                }
                case 2: {
                    stopPlayback();
                    frame.repaint();
                    return;
                }
                case 3: {
                    setState(2);
                    return;
                }
                case 4: {
                    setState(3);
                    return;
                }
                case 5: {
                    int level = ((Integer) _aObject).intValue();
                    engine.setVolume(level * 10);
                    return;
                }
                case 6: {
                    setState(7);
                    return;
                }
                case 7: {
                    addCurrentToFavorites();
                    return;
                }
                case 8: {
                    Hashtable params = new Hashtable();
                    putString(params, 6006, ((AnimationPlayer) _aObject).link);
                    parent.onEvent(this, 4, params);
                    return;
                }
            }
        }
    }

    public final void handleSaveRequest(Hashtable _table) {
        String name = getString(_table, 6008);
        String address = getString(_table, 6009);
        int action = getInt(_table, 6000);
        if (name.length() == 0 || address.length() == 0) {
            return;
        }
        ItemRecord entry = new ItemRecord(name, address, "", 0);
        switch (action) {
            case 7004: {
                storage.addFavorite(entry);
                refreshFavorites();
                ((ChannelListState) currentScreen).setSelectedIndex(0);
                return;
            }
            case 7005: {
                int sel = ((ChannelListState) currentScreen).selectedIndex;
                storage.setFavorite(entry, sel);
                refreshFavorites();
                ((ChannelListState) currentScreen).setSelectedIndex(sel);
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void start() {
        setState(1);
        engine.start();
        frame.showInfo("Инициализация");
        frame.showStripe(true);
    }

    private void goBack() {
        switch (fState) {
            case 2: {
                pendingIndex = -1;
            }
        }
        history.pop();
        IntHolder holder = history.peek();
        Integer value;
        if (holder != null && (value = holder.value) != null) {
            setState(value.intValue());
        }
    }

    private void resetToChannels() {
        history.removeMatching(new IntHolder(2));
        history.pop();
        IntHolder holder = history.peek();
        Integer value;
        if (holder != null && (value = holder.value) != null) {
            setState(value.intValue());
        }
    }

    private void notifyDone() {
        Hashtable params = new Hashtable();
        putInt(params, 6000, 7002);
        parent.onEvent(this, 2, null);
    }

    private void updateCommands(CommandMenu _menu) {
        Log.checkNotNull(engine, "fVrEngine");
        Log.checkNotNull(fContext, "fContext");
        Log.checkNotNull(mainScreen, "fMainScreen");
        Log.checkNotNull(storage, "fStorageManager");
        boolean ready = engine.initialized;
        if (AppScreen.isAvailable()) {
            _menu.setCommandEnabled(2006, ready);
            _menu.setCommandEnabled(2005, ready);
            _menu.setCommandEnabled(2012, ready);
            _menu.setCommandEnabled(2013, ready);
        }
        _menu.setCommandEnabled(2002, ready && !mainScreen.enabled);
        _menu.setCommandEnabled(2003, ready && mainScreen.enabled);
        _menu.setCommandEnabled(2010, fState != 5);
        _menu.setCommandEnabled(2004, fState != 4 && mainLoaded);
        _menu.setCommandEnabled(2011, fState != 6 && mainLoaded);
        _menu.setCommandEnabled(2009, fState == 4);
        _menu.setCommandEnabled(2001, mainLoaded);
        if (_menu.getName().equals("fav")) {
            int index = ((ChannelListState) currentScreen).selectedIndex;
            ItemRecord entry = storage.getFavorite(index);
            boolean hasItem = entry != null;
            boolean noGroup = entry != null && entry.hasNoGroup();
            boolean hasMultiple = storage.getCount() > 1;

            _menu.setCommandEnabled(2018, noGroup);
            _menu.setCommandEnabled(2016, hasItem);
            _menu.setCommandEnabled(2007, hasItem);
            _menu.setCommandEnabled(2014, hasItem && hasMultiple);
            _menu.setCommandEnabled(2015, hasItem && hasMultiple);
        }
    }

    private void handleCommand(int command) {
        switch (command) {
            case 2017: {
                Hashtable params = new Hashtable();
                putInt(params, 6000, 7004);
                parent.onEvent(this, 6, params);
                return;
            }
            case 2018: {
                int selectedIndex = ((ChannelListState) currentScreen).selectedIndex;
                Hashtable params2 = new Hashtable();
                putInt(params2, 6000, 7005);
                ItemRecord target = storage.getFavorite(selectedIndex);
                putString(params2, 6008, target.name);
                putString(params2, 6009, target.url);
                parent.onEvent(this, 7, params2);
                return;
            }
            case 2016: {
                int selectedIndex = ((ChannelListState) currentScreen).selectedIndex;
                if (storage.removeFavorite(selectedIndex)) {
                    refreshFavorites();

                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }

                    ((ChannelListState) currentScreen).setSelectedIndex(selectedIndex);
                }
                return;
            }
            case 2014: {
                int selectedIndex = ((ChannelListState) currentScreen).selectedIndex;
                if (selectedIndex != -1 && storage.moveUp(selectedIndex)) {
                    refreshFavorites();
                    ((ChannelListState) currentScreen).setSelectedIndex(selectedIndex - 1);
                }
                return;
            }
            case 2015: {
                int selectedIndex = ((ChannelListState) currentScreen).selectedIndex;
                if (selectedIndex != -1 && storage.moveDown(selectedIndex)) {
                    refreshFavorites();
                    ((ChannelListState) currentScreen).setSelectedIndex(selectedIndex + 1);
                }
                return;
            }
            case 2003: {
                stopPlayback();
                return;
            }
            case 2002: {
                reconnect();
                return;
            }
            case 2001: {
                toggleAutoPlay();
                return;
            }
            case 2004: {
                setState(4);
                return;
            }
            case 2005: {
                setState(2);
                return;
            }
            case 2006: {
                setState(3);
                return;
            }
            case 2010: {
                setState(5);
                return;
            }
            case 2011: {
                setState(6);
                return;
            }
            case 2012: {
                setState(7);
                return;
            }
            case 2013: {
                addCurrentToFavorites();
                return;
            }
            case 2007: {
                int selectedIndex = ((ChannelListState) currentScreen).selectedIndex;
                if (selectedIndex != -1) {
                    if (fState == 2) {
                        pendingIndex = selectedIndex;
                        setState(3);
                        return;
                    }
                    if (fState == 3) {
                        if (pendingIndex != -1) {
                            engine.selectGroupAndChannel(pendingIndex, selectedIndex);
                        } else {
                            engine.selectChannel(selectedIndex);
                        }
                        updateTitleFromStorage();
                        pendingIndex = -1;
                        resetToChannels();
                        return;
                    }
                    if (fState == 7) {
                        stopPlayback();
                        storage.selectFavorite(selectedIndex);
                        updateTitleFromStorage();
                        storage.saveIfDirty();
                        goBack();
                        reconnect();
                        return;
                    }
                }
                return;
            }
            case 2019: {
                engine.resetCounters();
                return;
            }
            case 2009: {
                attentionList.clearLines();
                frame.repaint();
                return;
            }
            case 2000: {
                notifyDone();
                return;
            }
        }
    }

    private void reconnect() {
        engine.reconnect();
    }

    private void selectChannel(int index) {
        engine.shutdownThreads();
        engine.selectChannel(index);
        engine.reconnect();
    }

    private void selectChannelItem(int groupIndex, int channelIndex) {
        engine.shutdownThreads();
        engine.selectGroupAndChannel(groupIndex, channelIndex);
        engine.reconnect();
    }

    private static void putInt(Hashtable _table, int _key, int _val) {
        _table.put(new Integer(_key), new Integer(_val));
    }

    private void showChannelMenu() {
        CommandMenu m = new CommandMenu(fContext);
        m.addCommand(2007, 2007, null, '\u0000', null);
        m.setListener(this);
        frame.setMenu(m);
    }

    private void showListMenu() {
        CommandMenu m = new CommandMenu(fContext);

        m.addCommand(2002, 2002, null, '1', null);
        m.addCommand(2003, 2003, null, '2', null);
        if (AppScreen.isAvailable()) {
            m.addCommand(2005, 2005, null, '3', null);
            m.addCommand(2006, 2006, null, '4', null);
            m.addCommand(2012, 2012, null, '5', null);
            m.addCommand(2013, 2013, null, '6', null);
        }

        m.addCommand(-1, 0, null, '\u0000', null);

        m.addCommand(2001, 2001, null, '\u0000', null);
        m.addCommand(2004, 2004, null, '\u0000', null);
        m.addCommand(2011, 2011, null, '\u0000', null);
        m.addCommand(2009, 2009, null, '\u0000', null);
        m.addCommand(2010, 2010, null, '7', null);
        m.addCommand(2019, 2019, null, '\u0000', null);
        m.addCommand(2000, 2000, null, '\u0000', null);


        m.setListener(this);
        frame.setMenu(m);
    }

    private void showFavoritesMenu() {
        CommandMenu m = new CommandMenu(fContext);
        m.name = "fav";
        m.setListener(this);
        m.addCommand(2007, 2007, null, '1', null);
        m.addCommand(2017, 2017, null, '\u0000', null);
        m.addCommand(2018, 2018, null, '\u0000', null);
        m.addCommand(2014, 2014, null, '3', null);
        m.addCommand(2015, 2015, null, '9', null);
        m.addCommand(2016, 2016, null, '\u0000', null);
        m.setListener(this);
        frame.setMenu(m);
    }

    private void setState(int _state) {
        fState = _state;
        switch (_state) {
            case 1: {
                if (pendingInit) {
                    pendingInit = false;
                    showAttentionList();
                } else {
                    showMainScreen();
                }
                break;
            }
            case 2: {
                showChannelGroup();
                break;
            }
            case 3: {
                showChannel();
                break;
            }
            case 4: {
                showAttentionList();
                break;
            }
            case 5: {
                showAbout();
                break;
            }
            case 6: {
                showDeviceInfo();
                break;
            }
            case 7: {
                showFavorites();
                break;
            }
        }

        frame.setCommandHandler(currentScreen);
        history.push(new IntHolder(_state));
        int rightKey = history.size() <= 1 ? 2000 : 2008;
        frame.setSoftKeys(1009, rightKey);
    }

    private void showAbout() {
        currentScreen = aboutScreen;
        showListMenu();
        frame.setTitle(clock.timeText);
    }

    private void showChannelGroup() {
        ChannelListState list = new ChannelListState(fContext, this, channelData.getGroupNames());
        list.setSelectedIndex(pendingIndex != -1 ? pendingIndex : channelData.groupIndex);
        currentScreen = list;
        showChannelMenu();
        frame.showInfo(2005);
    }

    private void showFavorites() {
        currentScreen = new ChannelListState(fContext, this, storage.getLabels());
        showFavoritesMenu();
        frame.showInfo(2012);
    }

    private void refreshFavorites() {
        currentScreen = new ChannelListState(fContext, this, storage.getLabels());
        frame.setCommandHandler(currentScreen);
    }

    private void showChannel() {
        int groupIndex = pendingIndex != -1 ? pendingIndex : channelData.groupIndex;
        ChannelListState list = new ChannelListState(fContext, this, channelData.getChannelNames(groupIndex));
        list.setSelectedIndex(pendingIndex != -1 ? 0 : channelData.channelIndex);
        currentScreen = list;
        showChannelMenu();
        frame.showInfo(2006);
    }

    private void showDeviceInfo() {
        currentScreen = deviceInfoScreen;
        showListMenu();
        frame.setTitle(clock.timeText);
    }

    private void showAttentionList() {
        currentScreen = attentionList;
        showListMenu();
        frame.setTitle(clock.timeText);
    }

    private void ensureMainScreen() {
        if (mainScreen == null) {
            mainScreen = fContext.createView(this);
            mainScreen.setRating(engine.volume / 10);
        }
    }

    private void showMainScreen() {
        ensureMainScreen();
        currentScreen = mainScreen;
        showListMenu();
        frame.setTitle(clock.timeText);
    }

    private void stopPlayback() {
        engine.shutdownThreads();
    }

    private void addCurrentToFavorites() {
        storage.addCurrent();
        frame.showInfo(1008);
    }

    private void updateTitleFromStorage() {
        if (mainScreen != null) {
            ItemRecord item = storage.current;
            mainScreen.setLabels(item.group, item.name);
        }
    }

    private void toggleAutoPlay() {
        if (autoPlaying) {
            autoPlaying = false;
            autoPlayThread = null;
            return;
        }

        autoPlaying = true;

        Thread t = new Thread() {

            private final VrPresenter presenter;

            {
                this.presenter = VrPresenter.this;
            }

            public final void run() {
                VrPresenter.runAutoPlayThread(this.presenter);
            }
        };

        autoPlayThread = t;
        t.start();
    }

    private void runAutoPlay() {
        String group = null;
        String channel = null;
        Random rnd = new Random(System.currentTimeMillis());
        String[] groups = channelData.getGroupNames();
        channelLog.removeAllElements();

        int offset = (rnd.nextInt() & 0xFFFF) % groups.length;

        for (int j = 0; j < groups.length; ++j) {

            int n = (j + offset) % groups.length;

            String[] items = channelData.getChannelNames(n);

            for (int i = 0; i < items.length; i++) {

                if (autoPlayThread != Thread.currentThread()) {
                    break;
                }

                // a channel that did not start playing is logged for the report
                if (group != null && channel != null) {
                    if (!mainScreen.enabled) {
                        channelLog.addElement(group + " - " + channel);
                    }
                }

                selectChannelItem(n, i);

                group = groups[n];
                channel = items[i];

                updateTitleFromStorage();

                frame.repaint();

                try {
                    Thread.sleep(20 * 1000);
                } catch (Exception ex) {
                }
            }

            if (autoPlayThread != Thread.currentThread()) {
                break;
            }
        }

        // a newer run has taken over and reports itself
        if (autoPlayThread != null && autoPlayThread != Thread.currentThread()) {
            return;
        }

        if (group != null && channel != null) {
            if (!mainScreen.enabled) {
                channelLog.addElement(group + " - " + channel);
            }
        }

        stopPlayback();

        try {
            Thread.sleep(2000);
        } catch (Exception ex) {
        }

        if (attentionList != null) {

            attentionList.clearLines();
            attentionList.addLine("Channels demanding attention:");

            for (int i = 0; i < channelLog.size(); ++i) {
                attentionList.addLine((String) channelLog.elementAt(i));
            }

        }
    }

    public static void runAutoPlayThread(VrPresenter presenter) {
        presenter.runAutoPlay();
    }
}
