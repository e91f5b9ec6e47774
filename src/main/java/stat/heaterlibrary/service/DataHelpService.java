package stat.heaterlibrary.service;

import java.util.Calendar;

public class DataHelpService {
    /**
     * The current hour of the week counted from Monday 00:00, 0..167, with Monday = 0 as in
     * DataService.addTime.
     */
    public int getTime() {
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (week < 0) {
            week = 6;
        }
        return week * 24 + calendar.get(Calendar.HOUR_OF_DAY);
    }
}
