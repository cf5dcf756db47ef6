/*
 * Shows a feedback form that is guarded by a captcha made on the device, then passes the email,
 * the message and the contact switch to the activity's API coordinator. onViewInflated finds the
 * views, draws the first captcha and starts a TextToSpeech engine so the captcha can be read
 * aloud. The captcha_key field is the shared state: resetCaptcha replaces it and redraws the
 * image, readCaptcha speaks it, and checkCaptcha compares the typed input with it. Each failed
 * check shows a dialog and then makes a new key.
 */
package com.norvario.core.features.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

import java.util.Locale;
import java.util.Random;

public class DevFeedbackFragment extends OCVFragment{

    private EditText email, information, captcha_in;
    private Switch contact;
    private ImageView imageView;
    private String captcha_key, alphabet = "";
    private TextToSpeech textToSpeech;

    /**
     * Constructor
     */
    public DevFeedbackFragment(){
        // The header is set here in the constructor, before any view exists.
        header = "Developer Feedback";
        setHash();
    }

    @Override
    public void onViewInflated() {

        // email
        email = findViewById(R.id.feedback_email);
        // feedback
        information = findViewById(R.id.feedback_information);
        // submit btn
        Button submit = findViewById(R.id.feedback_submit);
        // switch
        contact = findViewById(R.id.feedback_switch);
        // captcha input
        captcha_in = findViewById(R.id.feedback_captcha_input);
        // captcha image
        imageView = findViewById(R.id.feedback_captcha_image);
        // refresh btn
        Button refresh = findViewById(R.id.feedback_refresh_captcha);
        // speaker btn
        ImageButton read = findViewById(R.id.feedback_read_captcha);

        // This must run before resetCaptcha, which picks letters from this string; with the
        // initial empty value, nextInt(0) would throw IllegalArgumentException.
        alphabet = "abcdefghijklmnopqrstuvwxyz";

        // create the captcha
        resetCaptcha();

        // submit feedback
        submit.setOnClickListener(v -> {
            // An email that is empty or only whitespace marks the field red and stops here, so the
            // captcha is neither checked nor renewed.
            if (email.getText().toString() == null || email.getText().toString().trim().length() == 0) {
                email.setBackground(mAct.getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                mAct.displayToast("Email is required to submit feedback");
            } else {
                if (checkCaptcha()) {
                    // submit feedback
                    email.setBackgroundColor(Color.TRANSPARENT);
                    // The fragment itself is passed along with the raw email, feedback text and
                    // switch state.
                    mAct.apiCoordinator.submitFeedback(this,
                                                       email.getText().toString(),
                                                       information.getText().toString(),
                                                       contact.isChecked());
                } else {
                    // captcha failure
                    email.setBackgroundColor(Color.TRANSPARENT);
                    // The dialog comes first, then a new key, so the same wrong captcha cannot
                    // simply be submitted again; the typed input is left in place.
                    captchaFail();
                    resetCaptcha();
                }
            }
        });

        // initialize TextToSpeech for captcha reading
        textToSpeech = new TextToSpeech(getContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                // The language is set only after the engine reports successful initialisation.
                int result = textToSpeech.setLanguage(Locale.ENGLISH);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "The language is not supported!");
                } else {
                    Log.i("TTS", "Language supported");
                }
                Log.i("TTS", "Initialization success");
            } else {
                Toast.makeText(getContext(), "Test to speech initialization failed!", Toast.LENGTH_SHORT).show();
            }
        });
        // set voice speed slow
        textToSpeech.setSpeechRate(0.1f);

        // read
        read.setOnClickListener(v -> {
           // The one button toggles speech: pressing it while the engine speaks stops it,
           // otherwise the current key is read.
           if (textToSpeech.isSpeaking()) {
               stopReading();
           } else {
               readCaptcha();
           }
        });

        // refresh
        refresh.setOnClickListener(view -> resetCaptcha());
    }

    @Override
    public void onDestroyView() {
        // The engine made in onViewInflated holds its service connection until it is shut down
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onDestroyView();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.dev_feedback_frag;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Set captcha method
     */
    private void resetCaptcha() {

        // nextInt(3) returns 0, 1 or 2, so each refresh picks one of the three numbered
        // backgrounds.
        Random random = new Random();
        int x = random.nextInt(3);
        Bitmap bitmap;
        switch (x) {
            case 0: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg01); break;
            case 1: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg02); break;
            case 2: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg03); break;
            default: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg);
        }

        // A new bitmap the size of the background is drawn into; RGB_565 holds no alpha channel.
        Bitmap captchaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(captchaBitmap);
        Paint paint = new Paint();

        captcha_key = "";

        // Six letters are drawn independently, repeats allowed, giving a key such as "qkzbma".
        for (int i = 0 ; i < 6 ; i++) {
            captcha_key += alphabet.charAt(random.nextInt(alphabet.length()));
        }

        paint.setTextSize(150);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);

        // The background is drawn first so the text lands on top of it.
        canvas.drawBitmap(bitmap, 0, 0, null);
        float width = paint.measureText(captcha_key);
        // This centres the text horizontally: a 600 px wide background with 400 px of text gives
        // xPos 100; the baseline sits at y 150, equal to the text size.
        float xPos = (bitmap.getWidth()-width)/2;
        canvas.drawText(captcha_key, xPos, 150, paint);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), captchaBitmap);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Captcha failure action
     */
    private void captchaFail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct, R.style.OCVAlertDialog);
        builder.setTitle("Incorrect Captcha");
        builder.setMessage("Please correctly complete the captcha to continue.");
        builder.setPositiveButton("Dismiss", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Read the captcha
     */
    private void readCaptcha() {
        String text = "";
        for (int i = 0 ; i < captcha_key.length() ; i++) {
            // A space follows each letter so the engine reads them one by one: "abc" becomes "a b
            // c ".
            text+= captcha_key.charAt(i) + " ";
        }
        if (textToSpeech.isSpeaking()) stopReading();
        // QUEUE_FLUSH drops anything still queued; "Read Screen" is the utterance id.
        if (textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
            Log.e("TTS", "Error converting text to speech!");
        }
    }

    /**
     * Stop reading captcha
     */
    private void stopReading() {
        textToSpeech.stop();
    }

    /**
     * Check the captcha
     */
    private boolean checkCaptcha() {
        // The comparison is exact and case-sensitive, so uppercase letters or extra spaces fail.
        return captcha_in.getText().toString().equals(captcha_key);
    }

    /**
     * Static constructor
     * @param activity the coordinator activity
     * @param args the OCVArgs
     */
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args) {
        BaseFragment fragment = new DevFeedbackFragment();
        // The activity is attached before the arguments, which are stored under the key "args".
        fragment.setCoordinatorAct(activity);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);

        return fragment;
    }
}
