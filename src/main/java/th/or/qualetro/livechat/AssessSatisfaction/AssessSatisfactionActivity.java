package th.or.qualetro.livechat.AssessSatisfaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.R;

/**
 * Satisfaction survey shown after an outgoing chat ends. Tapping a score from 1 to 5 sends it for
 * the chat's thread and closes the screen once the server has it; a failed send shows a message
 * and stays open. Closing without a tap sends nothing.
 */
public class AssessSatisfactionActivity extends BaseActivity {

    public static Intent newIntent(Context context, String roomId) {
        Intent intent = new Intent(context, AssessSatisfactionActivity.class);
        intent.putExtra("roomId", roomId);
        // The chat opens it from the application context, which can start activities only in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_satisfaction);

        String roomId = getIntent().getStringExtra("roomId");
        int[] scoreButtons = {R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5};
        for (int i = 0; i < scoreButtons.length; i++) {
            int score = i + 1;
            findViewById(scoreButtons[i]).setOnClickListener(v -> sendScore(roomId, score));
        }
        findViewById(R.id.closeBtn).setOnClickListener(v -> finish());
    }

    private void sendScore(String roomId, int score) {
        new ApiClient().sendSatisfaction(roomId, score, new Api.SendSatisfactionListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFail() {
                Toast.makeText(AssessSatisfactionActivity.this, R.string.on_fail_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
