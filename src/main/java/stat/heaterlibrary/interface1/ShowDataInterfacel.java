package stat.heaterlibrary.interface1;

import stat.heaterlibrary.Bin.UiBin;

/**
 * What a ruler (MyLineView) reports to its screen: the hour and block under a touch, and a dragged
 * span of hours.
 */
public interface ShowDataInterfacel {
    void showUiBinId(int id, int min_temp);

    void showData(UiBin uiBin, int start, int stop);
}
