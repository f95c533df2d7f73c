/*
 * Collects a title, comment and star rating for the play id set with setPlayId before the dialog
 * is shown. OK posts the review to PlaybookService on a background thread. The reply comes back to
 * a Handler created on the clicking thread. On success it shows the server's message and
 * dismisses; on failure it shows an error toast and leaves the dialog open. Cancel only dismisses.
 */
package com.weltevan.madden.plays;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.weltevan.madden.plays.comm.BaseResponse;
import com.weltevan.madden.plays.comm.PlaybookService;

public class PlayRatingDialog extends DialogFragment {
	private static final String TAG = "PlayRatingDialog";
	private EditText editTitle;
	private EditText editComment;
	private RatingBar ratingBar;
	private Integer playId;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field so setupViews and the OK listener's toast can reach
		// it.
		view = inflater.inflate(R.layout.fragment_play_comment, container);
		setupViews();
		return view;
	}

	protected void setupViews() {
		getDialog().setTitle("Play Review");
		editTitle = (EditText) view.findViewById(R.id.play_rate_title);
		editComment = (EditText) view.findViewById(R.id.play_rate_comment);
		ratingBar = (RatingBar) view.findViewById(R.id.play_rate_rating);
		Button buttonOkay = (Button) view.findViewById(R.id.play_rate_ok);
		Button buttonCancel = (Button) view.findViewById(R.id.play_rate_cancel);

		buttonOkay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(view.getContext(), "Posting ...",
						Toast.LENGTH_SHORT).show();
				postReview();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void postReview() {
		// Inputs are read on the UI thread before the worker starts; the worker sees only these
		// final copies.
		final String comments = editComment.getText().toString();
		final String title = editTitle.getText().toString();
		final float rating = ratingBar.getRating();

		// A Handler built without a Looper binds to the current thread's looper, here the UI
		// thread running the click, so handleMessage may touch the dialog.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A dialog closed before the reply came has nothing left to show it in.
				if (getDialog() == null) {
					return;
				}
				String message = (String) msg.obj;

				// what 1 is sent by the worker's catch block; what 0 carries the server's message
				// in obj.
				switch (msg.what) {
				case 1: {
					Log.w(TAG, "error posting review.");
					Toast.makeText(getDialog().getContext(),
							"unable to post review.  try again later.",
							Toast.LENGTH_LONG).show();
					break;
				}
				default: {
					Toast.makeText(getDialog().getContext(), message,
							Toast.LENGTH_SHORT).show();
					dismiss();
				}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Looper.prepare(); // give me a message loop?
				try {
					// FIXME: need user
					BaseResponse resp = PlaybookService
							.getInstance().postPlayReview(playId, rating,
									title, comments, "testuser");
					Log.d(TAG, "resp success:" + resp.isSuccess() + " msg: "
							+ resp.getMessage());
					handler.sendMessage(handler.obtainMessage(0,
							resp.getMessage()));
				} catch (Exception e) {
					Log.e(TAG, "error posting play review", e);
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * postReview passes this value to the service, so it must be set before OK is pressed.
	 */
	public void setPlayId(Integer playId) {
		this.playId = playId;
	}
}
