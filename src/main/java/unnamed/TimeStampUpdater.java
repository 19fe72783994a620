/*
 * Formats the current time as text and reports it once. The constructor fills timeText at once and
 * starts a thread that waits two seconds, refreshes timeText and passes it to the callback with
 * code 0. Any exception in the thread, including one from the callback, ends it silently.
 */
package unnamed;

import java.util.Calendar;

public final class TimeStampUpdater
implements Runnable {
    private EventListener callback;
    private boolean use24Hour;
    public String timeText;

    public TimeStampUpdater(EventListener callback, boolean use24Hour) {
        this.callback = callback;
        this.use24Hour = use24Hour;
        this.updateTime();
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        try {
            Thread.sleep(2000);
            updateTime();
            this.callback.onEvent(this, 0, this.timeText);
            return;
        } catch(Exception e) {
            return;
        }
    }

    /**
     * Minutes are padded to two digits and hours are not. Example: 13:05 gives "13:05" in 24-hour
     * mode and "1:05 pm" otherwise.
     */
    private void updateTime() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        String minuteText = new StringBuffer().append(minute < 10 ? "0": "").append(minute).toString();
        String suffix = "am";
        if(this.use24Hour) {
            this.timeText = new StringBuffer().append(now.get(Calendar.HOUR_OF_DAY)).append(":").append(minuteText).toString();
            return;
        }

        if(now.get(Calendar.AM_PM) != Calendar.AM) {
            suffix = "pm";
        }

        // in 12-hour format noon and midnight are shown as 12
        int hour = now.get(Calendar.HOUR);
        if(hour == 0) {
            hour = 12;
        }

        this.timeText = new StringBuffer().append(hour).append(":").append(minuteText).append(" ").append(suffix).toString();
    }
}
