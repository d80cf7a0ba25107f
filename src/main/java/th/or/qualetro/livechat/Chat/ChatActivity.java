package th.or.qualetro.livechat.Chat;

import android.os.Bundle;

import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.R;

/**
 * Hosts ChatFragment, which reads this activity's intent extras (contact, number, isEmergency,
 * isReceiving, emergencyQuestions, isFromHistory, log). Back goes to the fragment.
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
    }

    @Override
    public void onBackPressed() {
        // The fragment asks before ending a live chat and closes a transcript at once.
        ((ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chatFragment)).onBackPress();
    }
}
