package com.player.panoplayer.hotpot.view;

import android.graphics.PointF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.player.data.panoramas.Hotspot;
import com.player.listener.HotspotPlayListener;
import com.player.panoplayer.GLPlayerView;
import com.player.panoplayer.IPanoPlayerHotpotListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.event.VrEventObject;
import com.player.panoplayer.music.AbsMusicPlayer;
import com.player.util.MathUtil;

/**
 * A view placed over the panorama at its hotspot's ath/atv. It reports user actions through
 * HotspotPlayListener and shows gaze progress in VR.
 */
public abstract class AbsHotspotView extends RelativeLayout {

    public enum UIState {
        Start,
        Stop,
        Pause,
        Resume
    }

    // Placeholder art: solid shapes, the play control's state told by its colour.
    protected static final int COLOR_STOP = 0xFF9E9E9E;
    protected static final int COLOR_PLAY = 0xFF4CAF50;
    protected static final int COLOR_PAUSE = 0xFFFFC107;
    protected static final int COLOR_MASK = 0x99FFFFFF;

    public Hotspot hotspot;
    public float yoffset = 0;

    protected PanoPlayer panoPlayer;
    protected String basePath;
    protected HotspotPlayListener playListener;
    protected UIState uiState = UIState.Stop;
    protected int contentWidth, contentHeight;
    protected ImageView maskView;
    // Null when the hotspot has no music.
    protected ImageView playView;
    protected AbsMusicPlayer musicPlayer;
    protected VrEventObject vrEvent;
    protected boolean released;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AbsHotspotView(PanoPlayer player, Hotspot hotspot, String basePath) {
        super(player.getContext());
        this.panoPlayer = player;
        this.hotspot = hotspot;
        this.basePath = basePath;
        // A click anywhere on the view runs the hotspot's click action.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHotView();
            }
        });
    }

    /**
     * Adds the style's content (centred on the hotspot's point), the gaze mask over it and, for a
     * hotspot with music, the play control below it.
     */
    protected void addContent(View content, int width, int height) {
        contentWidth = width;
        contentHeight = height;
        // The play control's BELOW and ALIGN_LEFT rules need the content to have an id.
        content.setId(View.generateViewId());
        addView(content, new LayoutParams(width, height));

        maskView = new ImageView(getContext());
        // The ClipDrawable shows nothing at level 0 and all of the mask at 10000, filling from the
        // bottom.
        maskView.setImageDrawable(new ClipDrawable(shape(COLOR_MASK), Gravity.BOTTOM, ClipDrawable.VERTICAL));
        maskView.setVisibility(INVISIBLE);
        addView(maskView, new LayoutParams(width, height));

        if (hotspot.music != null) {
            playView = new ImageView(getContext());
            playView.setImageDrawable(shape(COLOR_STOP));
            playView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPlayControl();
                }
            });
            // A long click stops the music; a plain click plays, pauses or resumes it.
            playView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (playListener != null) {
                        playListener.onStop(AbsHotspotView.this);
                    }
                    return true;
                }
            });
            LayoutParams lp = new LayoutParams(dp(24), dp(24));
            lp.addRule(BELOW, content.getId());
            lp.addRule(ALIGN_LEFT, content.getId());
            // Centres the control under the content. Example: content 200 px wide and dp(24) = 72
            // at density 3 give a margin of 64.
            lp.leftMargin = (width - dp(24)) / 2;
            addView(playView, lp);
        }
    }

    protected int dp(float v) {
        // Rounds to the nearest pixel: 24 dp at density 2.625 is 63 px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected static GradientDrawable shape(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    /**
     * Projects hotspot.ath/atv for the given eye and places, shows or hides the view. Called on the
     * GL thread.
     */
    public void HotRender(GLPlayerView.ViewModeType type) {
        final PointF p = new PointF();
        final boolean front = panoPlayer.projectToScreen(hotspot.ath, hotspot.atv, type, p);
        // The view is moved on the main thread. p and front are new for each call, so each posted
        // runnable keeps its own result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (front) {
                    // Centres the content on the projected point; yoffset shifts it down.
                    setX(p.x - contentWidth / 2f);
                    setY(p.y - contentHeight / 2f + yoffset);
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
            }
        });
    }

    /** Frees the view's resources (music, images). */
    public void release() {
        // HotspotManager.onRelease calls release() back.
        if (released) {
            return;
        }
        released = true;
        if (vrEvent != null) {
            panoPlayer.getTriggerDetector().removeVrEventListener(vrEvent);
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            panoPlayer.getMusicManager().release(musicPlayer);
            musicPlayer = null;
        }
        if (playListener != null) {
            playListener.onRelease(this);
        }
    }

    public void onStateChange(UIState state) {
        // A stopped hotspot stays stopped when all music is paused or resumed.
        if (uiState == UIState.Stop && (state == UIState.Pause || state == UIState.Resume)) {
            return;
        }
        uiState = state;
        if (playView != null) {
            playView.setImageDrawable(shape(state == UIState.Stop ? COLOR_STOP
                    : state == UIState.Pause ? COLOR_PAUSE : COLOR_PLAY));
        }
    }

    /**
     * HotspotManager sets the listener on one view of each hotspot (the left eye's); that view
     * owns the hotspot's music player and its gaze trigger.
     */
    public void setPlayerPlayListener(HotspotPlayListener listener) {
        playListener = listener;
        // A later call only swaps the listener, and null only clears it. The gaze trigger and the
        // music player are made once and stay until release.
        if (listener == null || vrEvent != null) {
            return;
        }
        vrEvent = new VrEventObject(this);
        vrEvent.yaw = MathUtil.convertYaw(hotspot.ath);
        vrEvent.pitch = (float) Math.toRadians(hotspot.atv);
        panoPlayer.getTriggerDetector().addVrEvent(vrEvent);
        if (hotspot.music != null && !TextUtils.isEmpty(hotspot.music.url)) {
            musicPlayer = panoPlayer.getMusicManager().getMusicPlayerFactory()
                    .createHotMusicPlayer(getContext(), hotspot.music, hotspot);
            musicPlayer.setBackgroundVolume(hotspot.music.volume);
            if (hotspot.music.isautoplay) {
                // After HotspotManager has added all views, so the others are stopped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && playListener != null) {
                            playListener.onPlay(AbsHotspotView.this);
                        }
                    }
                });
            }
        }
    }

    public Hotspot getHotspot() {
        return hotspot;
    }

    /** Gaze progress, 0 to 3000 ms; 0 resets it. */
    public void SetMaskProcess(int ms) {
        if (maskView == null) {
            return;
        }
        int full = panoPlayer.getTriggerDetector().TIMER_COUNT;
        // Example: a TIMER_COUNT of 3000 and ms 1500 give level 5000, half filled. A larger ms is
        // capped at full.
        maskView.getDrawable().setLevel(Math.min(ms, full) * 10000 / full);
        maskView.setVisibility(ms > 0 ? VISIBLE : INVISIBLE);
    }

    /** Does the hotspot's click action: tells the player's hotspot listener, plays its music. */
    public void clickHotView() {
        notifyHotpotClick();
        // Music plays only for a hotspot with music whose view holds the play listener.
        if (hotspot.music != null) {
            clickPlayControl();
        }
    }

    protected void notifyHotpotClick() {
        IPanoPlayerHotpotListener listener = panoPlayer.getHotpotListener();
        if (listener != null) {
            listener.PanoPlayOnHotspotClick(hotspot);
        }
    }

    /** Play from stopped, pause while playing, resume when paused. */
    protected void clickPlayControl() {
        if (playListener == null) {
            return;
        }
        // Start and Resume both count as playing.
        if (uiState == UIState.Start || uiState == UIState.Resume) {
            playListener.onPause(this);
        } else if (uiState == UIState.Pause) {
            playListener.onResume(this);
        } else {
            playListener.onPlay(this);
        }
    }
}
