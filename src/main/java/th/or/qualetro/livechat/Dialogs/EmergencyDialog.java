/*
 * Builds a three-question yes/no emergency dialog. The answers live in a boolean array that the
 * toggle listeners capture: each tap flips one entry and swaps its toggle image. Next hands the
 * whole array to the listener, and Cancel only notifies it. Each help icon opens
 * VideoPlayerActivity with a raw video resource and the matching question text as its title. Every
 * helper reads the static context, so create(Context, Listener) must be called at least once
 * before create(Listener).
 */
package th.or.qualetro.livechat.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.VideoPlayer.VideoPlayerActivity;

public class EmergencyDialog {
    /**
     * Shared by every helper; it is replaced on each create(Context, Listener) call and cast to
     * AppCompatActivity when the layout is inflated.
     */
    private static Context mContext;

    public static AlertDialog create(Context context, Listener listener) {
        mContext = context;
        return create(listener);
    }

    public static AlertDialog create(Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.emergency_question);
        // Indexes 0 to 2 match question1 to question3, and every answer starts as no.
        boolean[] questions = new boolean[3];
        questions[0] = false;
        questions[1] = false;
        questions[2] = false;

        View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_emergency, null);
        ImageView question1Toggle = view.findViewById(R.id.question1Toggle);
        ImageView question2Toggle = view.findViewById(R.id.question2Toggle);
        ImageView question3Toggle = view.findViewById(R.id.question3Toggle);

        question1Toggle.setImageDrawable(getToggleDrawable(questions[0]));
        question1Toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the entry before redrawing so the image always matches the stored answer.
                questions[0] = !questions[0];
                question1Toggle.setImageDrawable(getToggleDrawable(questions[0]));
            }
        });
        question2Toggle.setImageDrawable(getToggleDrawable(questions[1]));
        question2Toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questions[1] = !questions[1];
                question2Toggle.setImageDrawable(getToggleDrawable(questions[1]));
            }
        });
        question3Toggle.setImageDrawable(getToggleDrawable(questions[2]));
        question3Toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questions[2] = !questions[2];
                question3Toggle.setImageDrawable(getToggleDrawable(questions[2]));
            }
        });

        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the live array, so the listener receives the answers as they were toggled
                // when Next was pressed.
                listener.onClickNext(questions);
            }
        });

        builder.setNegativeButton(R.string.dialog_confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClickCancel();
            }
        });

        view.findViewById(R.id.question1Help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoPlayer(getVideoPath(R.raw.emer_qt1), mContext.getString(R.string.emergency_question_1));
            }
        });
        view.findViewById(R.id.question2Help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoPlayer(getVideoPath(R.raw.emer_qt2), mContext.getString(R.string.emergency_question_2));
            }
        });
        view.findViewById(R.id.question3Help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoPlayer(getVideoPath(R.raw.emer_qt3), mContext.getString(R.string.emergency_question_3));
            }
        });
        builder.setView(view);
        return builder.create();
    }

    private static String getVideoPath(int rawFile) {
        String packageName = mContext.getPackageName();
        return "android.resource://" + packageName + "/" + rawFile;
    }

    private static Drawable getToggleDrawable(boolean on) {
        // Chooses the yes drawable for true and the no drawable for false.
        return mContext.getDrawable(on ? R.drawable.toggle_yes : R.drawable.toggle_no);
    }

    private static void startVideoPlayer(String videoPath, String title) {
        // The video URI goes in the intent data, and the extras carry the title and switch the
        // player's controller on.
        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
        intent.setData(Uri.parse(videoPath));
        intent.putExtra("player_video_title", title);
        intent.putExtra("player_video_controller_enable", true);
        mContext.startActivity(intent);
    }

    public interface Listener {
        /**
         * answers holds the three toggles in question order, with true meaning yes.
         */
        void onClickNext(boolean[] answers);

        void onClickCancel();
    }
}
