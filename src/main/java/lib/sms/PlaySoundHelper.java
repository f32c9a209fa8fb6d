/*
 * Plays the configured ringtone on the alarm stream and can vibrate first, keeping one shared
 * MediaPlayer that each playSound call releases and replaces. init supplies the Context used for
 * vibration and for resolving the ringtone Uri. stop, forceStop, release and isPlaying act on
 * whichever player is current and do nothing when it is null.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

public class PlaySoundHelper {

    private static PlaySoundHelper instance = new PlaySoundHelper();
    private Context context;
    private MediaPlayer media;

    private PlaySoundHelper() {
    }

    public static PlaySoundHelper getInstance() {
        return instance;
    }

    public void release(){
        if(media!=null){
            media.release();
            // Nulling the field turns later stop, forceStop and isPlaying calls into no-ops.
            media = null;
        }
    }

    public void init(Context context) {
        this.context = context;
    }

    public void stop(){
        if(media!=null){
            // Turning looping off lets the current pass finish; the listener stops the player only
            // if a seek completes later.
            if (media.isLooping()) {
                media.setLooping(false);
            }

            media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                public void onSeekComplete(MediaPlayer mp) {
                    mp.stop();
                }

            });
        }
    }

    public void forceStop(){
        if(media!=null){
            try {
                // Exceptions are ignored, for example when the player is in a state where stop is
                // not allowed.
                media.stop();
            }catch (Exception e){}
        }
    }

    @SuppressWarnings("deprecation")
    public void playSound(){
        if(SettingHelper.getInstance().isVibrate()){
            if (context != null) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Start without a delay, then alternate 500 ms vibrate / 500 ms pause
                long[] pattern = {0, 500, 500, 500, 500};
                // A repeat index of -1 plays the pattern once.
                v.vibrate(pattern, -1);
            }
        }

        // With no ring chosen, any previous player is stopped and released and nothing plays.
        if(SettingHelper.getInstance().getRing()==null){
            if(media!=null) {
                media.stop();
                media.release();
                media = null;
            }
            return;
        }

        if (media != null) {
            media.release();
        }
        media = new MediaPlayer();
        try {
            if (media.isPlaying()) {
                media.stop();
            }

            // reset puts the new player in the idle state that setDataSource requires.
            media.reset();
            String urlMedia = SettingHelper.getInstance().getRing().getUri();
            media.setDataSource(context, Uri.parse(urlMedia));
            media.setAudioStreamType(AudioManager.STREAM_ALARM);
            boolean isLoop = SettingHelper.getInstance().isRepeat();
            media.setLooping(isLoop);
            // prepare blocks the calling thread until the source is ready. If any step throws, the
            // error is only printed and media keeps the unstarted player.
            media.prepare();
            media.start();

            if (!isLoop) {
                media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.stop();
                    }
                });
            }


        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // An exception from isPlaying is reported as not playing.
            isPlaying = (media != null && media.isPlaying());
        }catch (Exception e){}
        return isPlaying;
    }

}
