/*
 * Events the status screen sends to its presenter: resume, tap, chosen location.
 */
package th.or.qualetro.livechat.Status;

import th.or.qualetro.livechat.Models.LocationImpl;

interface StatusPresenter {
    void init();
    void onClickStatusBar();
    void onChooseLocation(LocationImpl location);
}
