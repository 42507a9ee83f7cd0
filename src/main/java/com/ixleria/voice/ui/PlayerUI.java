/*
 * Builds and drives the on-screen controls of a speech player: a control bar and a separate
 * support view, both inflated in init. Each button click is passed to one registered
 * OnOptListener, and the play button picks pause or play by comparing its current content
 * description with the pause string. resetPlayButton swaps the play icon and its description, and
 * mShowBar decides whether it shows the bar or the single show-bar button. The show-bar button
 * sets mShowBar back to true and asks the listener to play. init must run before the methods that
 * touch views, since they use the views and Activity it stores.
 */
package com.ixleria.voice.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixleria.voice.R;
import com.ixleria.voice.speech.SpeechDefine;

public class PlayerUI {

    private static final String TAG = "PlayerUI";
    /**
     * Static, so one switch serves every instance; it only gates the log line in updateWaiting.
     */
    private static boolean mDebug = false;

    private ViewGroup mBarView = null;
    private ViewGroup mSupportView = null;

    /**
     * These two flags are overwritten by setPlayer, which init always calls, so these defaults are
     * replaced before use.
     */
    private boolean mSupportJump = true;
    private boolean mSupportSeek = true;
    private Activity mActivity = null;
    /**
     * Read by resetPlayButton to choose between showing the bar and showing the show-bar button;
     * changing this flag alone changes no view until resetPlayButton runs.
     */
    private boolean mShowBar = true;

    private ImageButton mXBtn;
    private ImageButton mSettingBtn;
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private ImageButton mPlayBtn;
    private ImageButton mBackwardBtn;
    private ImageButton mForwardBtn;
    private ImageButton mShowBarBtn;
    private OnOptListener mListener = null;

    private View mIflyWait = null;

    /**
     * Read only by setType during init, so changing the type later has no effect on the
     * descriptions.
     */
    private int mType = SpeechDefine.TYPE_TEXT_SHORT;

    /**
     * Order matters here: setType needs mForwardBtn and mBackwardBtn already looked up,
     * updateWaiting needs mIflyWait, and the final resetPlayButton(false) puts the play button in
     * its play state.
     */
    public void init(Activity activity, boolean supportJump, boolean supportSeek, int type) {
        mActivity = activity;
        mType = type;
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // With a null parent the views are not attached; the caller gets them from getBarView and
        // getSupportView and adds them to its own layout.
        mBarView = (ViewGroup) inflater.inflate(R.layout.lvoice_layout_player_bar, null);
        mSupportView = (ViewGroup) inflater.inflate(R.layout.lvoice_layout_player_support, null);

        mShowBarBtn = (ImageButton) mSupportView.findViewById(R.id.play_show_bar);
        mShowBarBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar itself does not reappear here; it is shown only when resetPlayButton
                // next runs with mShowBar true.
                mShowBar = true;
                if (mListener != null) {
                    mListener.onPlayClicked();
                }
            }
        });

        mPrevBtn = (ImageButton) mBarView.findViewById(R.id.lvoice_prev);
        mPrevBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPrevClicked();
                }
            }
        });

        mBackwardBtn = (ImageButton) mBarView.findViewById(R.id.lvoice_backward);
        mBackwardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackwardClicked();
                }
            }
        });

        mPlayBtn = (ImageButton) mBarView.findViewById(R.id.lvoice_play);
        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content description doubles as play state: resetPlayButton(true) sets it to
                // the pause string, so a click then means pause. Any other description, including
                // the play string, goes to onPlayClicked.
                if (mActivity.getString(R.string.lvoice_desc_pause).equals(
                        mPlayBtn.getContentDescription())) {
                    if (mListener != null) {
                        mListener.onPauseClicked();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onPlayClicked();
                    }
                }
            }
        });

        mForwardBtn = (ImageButton) mBarView.findViewById(R.id.lvoice_forward);
        mForwardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onForwardClicked();
                }
            }
        });

        mSettingBtn = (ImageButton) mBarView.findViewById(R.id.lvoice_setting);
        mSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSettingClicked();
                }
            }
        });

        mNextBtn = (ImageButton) mBarView.findViewById(R.id.lvoice_next);
        mNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNextClicked();
                }
            }
        });

        mXBtn = (ImageButton) mBarView.findViewById(R.id.lvoice_xbtn);
        // Placed after the forward and backward lookups because setType sets descriptions on both
        // buttons.
        setType();
        mXBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onXBtnClicked();
                }
            }
        });

        mIflyWait = mSupportView.findViewById(R.id.ifly_wait);
        // Starts with the wait panel hidden, whatever the engine.
        this.updateWaiting(false);

        this.setPlayer(supportJump, supportSeek);

        this.resetPlayButton(false);
    }

    public View getBarView() {
        return this.mBarView;
    }

    public View getSupportView() {
        return this.mSupportView;
    }

    /**
     * Replaces both the icon and the spoken description, so the two stay in step.
     */
    public void setXBtn(int drawableId, int stringId) {
        mXBtn.setImageResource(drawableId);
        mXBtn.setContentDescription(mActivity.getString(stringId));
    }

    private void setType() {
        // Short text uses the plain forward/backward descriptions; any other type selects the _s
        // variants.
        if (mType != SpeechDefine.TYPE_TEXT_SHORT) {
            mForwardBtn.setContentDescription(mActivity.getString(R.string.lvoice_desc_forward_s));
            mBackwardBtn.setContentDescription(mActivity.getString(R.string.lvoice_desc_backward_s));
        } else {
            mForwardBtn.setContentDescription(mActivity.getString(R.string.lvoice_desc_forward));
            mBackwardBtn.setContentDescription(mActivity.getString(R.string.lvoice_desc_backward));
        }
    }

    /**
     * Example: resetPlayButton(true) with mShowBar true gives the pause icon and pause
     * description, the bar visible and the show-bar button gone; with mShowBar false the bar is
     * gone and only the show-bar button shows.
     */
    public void resetPlayButton(boolean bPlaying) {
        if (bPlaying) {
            mPlayBtn.setImageResource(R.drawable.lvoice_pause);
            mPlayBtn.setContentDescription(mActivity.getString(R.string.lvoice_desc_pause));
        } else {
            mPlayBtn.setImageResource(R.drawable.lvoice_play);
            mPlayBtn.setContentDescription(mActivity.getString(R.string.lvoice_desc_play));
        }

        if (mShowBar) {
            mBarView.setVisibility(View.VISIBLE);
            mShowBarBtn.setVisibility(View.GONE);
        } else {
            mBarView.setVisibility(View.GONE);
            mShowBarBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called again after init to change the layout; jump controls only the previous and
     * next buttons, seek controls the forward and backward buttons.
     */
    public void setPlayer(boolean supportJump, boolean supportSeek) {
        mSupportJump = supportJump;
        mSupportSeek = supportSeek;

        if (mSupportJump) {
            mPrevBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.VISIBLE);
        } else {
            mPrevBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
        }

        if (mSupportSeek) {
            mBackwardBtn.setEnabled(true);
            mBackwardBtn.setVisibility(View.VISIBLE);
            mForwardBtn.setEnabled(true);
            mForwardBtn.setVisibility(View.VISIBLE);
        } else {
            // Disabled as well as hidden, so the seek buttons stay inert even if something else
            // makes them visible again.
            mBackwardBtn.setEnabled(false);
            mBackwardBtn.setVisibility(View.GONE);
            mForwardBtn.setEnabled(false);
            mForwardBtn.setVisibility(View.GONE);
        }
    }

    public void setSettingVisible(boolean visible) {
        if (visible) {
            mSettingBtn.setVisibility(View.VISIBLE);
        } else {
            mSettingBtn.setVisibility(View.GONE);
        }
    }

    public void setXBtnEnabled(boolean enable) {
        mXBtn.setEnabled(enable);
    }

    public boolean barShowing() {
        return mShowBar;
    }

    /**
     * Only clears the flag; the bar stays on screen until resetPlayButton runs.
     */
    public void hideBar() {
        if (mShowBar) {
            mShowBar = false;
        }
    }

    /**
     * The panel is visible only when the current engine is ENGINE_IFLY and isLoading is true;
     * every other case hides it. Any exception from the engine lookup or the view is printed and
     * swallowed, leaving the panel as it was.
     */
    public void updateWaiting(boolean isLoading) {
        try {
            if (mDebug) {
                Log.i(TAG,
                        "updateWait ifly "
                                + TtsSetting.getInstance(mActivity).getCurrentEngine()
                                + ", isLoading() " + isLoading);
            }
            // the wait panel is only used by the iFly engine
            if (TtsSetting.getInstance(mActivity).getCurrentEngine() != SpeechDefine.ENGINE_IFLY) {
                mIflyWait.setVisibility(View.GONE);
            } else {
                if (isLoading) {
                    // control wait panel
                    mIflyWait.setVisibility(View.VISIBLE);
                } else {
                    mIflyWait.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the button clicks; each handler calls its method only while a listener is set.
     */
    public interface OnOptListener {
        public void onPlayClicked();

        public void onPauseClicked();

        public void onStopClicked();

        public void onNextClicked();

        public void onPrevClicked();

        public void onForwardClicked();

        public void onBackwardClicked();

        public void onSettingClicked();

        public void onXBtnClicked();
    }

    /**
     * Handlers read mListener at click time, so the listener can be set or replaced after init;
     * null makes every click do nothing.
     */
    public void setOptListener(OnOptListener listener) {
        mListener = listener;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
     */
    public void setXBtnShow(boolean show) {
        if (show) {
            mXBtn.setVisibility(View.VISIBLE);
        } else {
            mXBtn.setVisibility(View.GONE);
        }
    }
}
