/*
 * Calls the speed-dial screen makes on its presenter: loading data and row taps.
 */
package th.or.qualetro.livechat.SpeedDial;

public interface SpeedDialPresenter {
    void initData();

    void onItemClick(int position);
}
