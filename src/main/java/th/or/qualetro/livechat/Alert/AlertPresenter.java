/*
 * Operations the incoming-call screen asks of its presenter: caller lookup, call logging, timeout
 * and alert control.
 */
package th.or.qualetro.livechat.Alert;

interface AlertPresenter {
    void setContactNumber(String number);
    void createIncomingLog(String number);
    void startTimeOutCounter();
    void stopTimeOutCounter();
    void alert();
    void stopAlert();
    void onClickAccept();
    void onClickHangup();
}
