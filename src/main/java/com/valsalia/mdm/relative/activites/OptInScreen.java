/*
 * Terms opt-in screen, started for a result by startIfNeeded until the "tc_checked" preference is
 * true. The confirm button first acts as a scroll-down button: it animates the scroll view to the
 * end of the terms. When the view reaches the bottom, setButton turns confirm into an accept
 * button that stores true and returns RESULT_OK. Refusing stores false and returns
 * RESULT_CANCELED. A touch cancels a running scroll. A dialog shows the full privacy text on
 * demand.
 */
package com.valsalia.mdm.relative.activites;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.views.ScrollViewExt;
import com.valsalia.mdm.relative.views.TermWebView;

public class OptInScreen extends Activity {

    public static final String SPK_TC_CHECKED = "tc_checked";
    /**
     * Milliseconds for a scroll across the whole terms height, scaled down by the distance already
     * scrolled.
     */
    public static final int TIME_TO_SCROLL = 2000;

    SharedPreferences mPrefs;
    private Button command_cancel;
    private Button command_confirm;
    private boolean canNext;
    private ObjectAnimator anim;
    private boolean animationInProgress;
    private TermWebView mTermsSummary;
    private ScrollViewExt sv;

    private PrivacyDataDialog termDialog;

    /**
     * Request code 1001 is what the calling activities check in onActivityResult to close
     * themselves when the terms are refused.
     */
    public static void startIfNeeded(Activity pActivity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pActivity);
        if ( !prefs.getBoolean(SPK_TC_CHECKED, false) ) {
            pActivity.startActivityForResult(new Intent(pActivity, OptInScreen.class), 1001);
        }
    }

    @SuppressLint("NewApi") @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_opt_in_screen);

        setTitle(R.string.app_name);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        command_confirm = (Button) findViewById(R.id.accept);
        command_cancel = (Button) findViewById(R.id.refuse);

        command_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mPrefs.edit().putBoolean(SPK_TC_CHECKED, false).apply();
				setResult(RESULT_CANCELED);
				finish();
			}
        });

        command_confirm.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(final View view) {
				// The target is the terms view's full measured height. ObjectAnimator calls
				// setScrollY on the scroll view, which stops at its own maximum.
				anim = ObjectAnimator.ofInt(sv, "scrollY", mTermsSummary.getMeasuredHeight());

				// A click during a running scroll starts nothing new.
				if ( ! animationInProgress ) {
				    anim.addListener(new Animator.AnimatorListener(){

						@Override
						public void onAnimationCancel(Animator pAnimation) {
							animationInProgress = false;
						}

						@Override
						public void onAnimationEnd(Animator pAnimation) {
							animationInProgress = false;
						}

						@Override
						public void onAnimationRepeat(Animator pAnimation) {

						}

						@Override
						public void onAnimationStart(Animator pAnimation) {
							animationInProgress = true;
						}
				    });
				    // The duration scales with the distance left. For example, with a height of
				    // 1000 and scrollY 250 it is (1000 - 250) * 2000 / 1000 = 1500 ms.
				    int duration = (mTermsSummary.getMeasuredHeight() - sv.getScrollY()) * TIME_TO_SCROLL / mTermsSummary.getMeasuredHeight();
				    anim.setDuration(duration);
				    anim.start();
				}
			}
        });

        mTermsSummary = (TermWebView) findViewById(R.id.terms_summary);
        mTermsSummary.setBackgroundColor(Color.TRANSPARENT);
        mTermsSummary.loadUrl("file:///android_res/raw/mdm_terms_white.html");

        sv = (ScrollViewExt) findViewById(R.id.scroll_webview);
        sv.setOnTouchListener(new View.OnTouchListener() {

            /**
             * Stop animation on drag.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean animationStopped = false;
                // Returning true only when a scroll was cancelled consumes that touch. Otherwise
                // false lets the scroll view handle the drag normally.
                if (animationInProgress && anim != null) {
                    anim.cancel();
                    animationStopped = true;
                }
                return animationStopped;
            }
        });

        sv.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
				// Zero means the bottom of the last child is exactly at the bottom of the visible
				// area. For example, a child bottom of 3000, a height of 800 and scrollY 2200 give
				// 0.
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
				if (diff == 0) {
					// Reaching the bottom, whether by animation or by hand, is what unlocks
					// acceptance. It can fire more than once, and each call replaces the listener
					// again.
					setButton();
				}
			}
        });

        Button showEntireTerms = (Button) findViewById(R.id.show_entire_terms);
        showEntireTerms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built on the first click and reused after that, so the privacy page loads only
                // once.
                if (termDialog == null) {
                    termDialog = new PrivacyDataDialog(v.getContext());
                }
                termDialog.show();
            }
        });
    }

	private void setButton() {
		canNext = true;
        command_confirm.setText(R.string.accept);
        command_confirm.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_valid, 0);
        // This replaces the scroll-down listener set in onCreate, so from now on a click accepts
        // the terms.
        command_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			    mPrefs.edit().putBoolean(SPK_TC_CHECKED, true).apply();
				setResult(RESULT_OK);
			    finish();
			}
        });

        command_cancel.setVisibility(View.VISIBLE);
	}

    /**
     * Non-cancelable dialog, so back and outside touches do not close it and only the close button
     * dismisses it.
     */
    class PrivacyDataDialog extends Dialog {

        WebView terms;
        Button close;

        @SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
        public PrivacyDataDialog(Context pContext) {
            super(pContext);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            setContentView(R.layout.dialog_privacy_data);

            setCancelable(false);
            terms = (WebView) this.findViewById(R.id.terms);
            terms.loadUrl("file:///android_res/raw/mdm_privacy.html");

            close = (Button) this.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
