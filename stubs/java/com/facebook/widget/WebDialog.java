// Stand-in for the Facebook SDK 3.x web dialog (com.facebook.widget.WebDialog): shows what the
// dialog action (e.g. "feed") will post and, on Share, posts it to the Graph stand-in
// (POST http://graph.facebook.example/me/<action>) with the session's token.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Session;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Shows the name, description and link parameters as text with Share and Cancel buttons, and Share
 * posts the parameters through a Graph request, unlike the SDK, which loads the dialog page in a
 * WebView; here the back key cannot close it.
 */
public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private WebDialog(final Builder b) {
		super(b.context);
		setTitle("Facebook");
		setCancelable(false);
		TextView text = new TextView(b.context);
		text.setText(b.parameters.getString("name") + "\n" + b.parameters.getString("description") + "\n"
				+ b.parameters.getString("link"));
		Button share = new Button(b.context);
		share.setText("Share");
		Button cancel = new Button(b.context);
		cancel.setText("Cancel");
		LinearLayout layout = new LinearLayout(b.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(share);
		layout.addView(cancel);
		setContentView(layout);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				new GraphRequest(new AccessToken(b.session.getAccessToken()), "me/" + b.action, b.parameters,
						HttpMethod.POST, new GraphRequest.Callback() {
							public void onCompleted(GraphResponse response) {
								JSONObject json = response.getJSONObject();
								if (json == null) {
									b.listener.onComplete(null, new FacebookException("Facebook " + b.action + " failed"));
									return;
								}
								Bundle values = new Bundle();
								for (Iterator<String> keys = json.keys(); keys.hasNext();) {
									String key = keys.next();
									values.putString(key, json.optString(key));
								}
								b.listener.onComplete(values, null);
							}
						}).executeAsync();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				b.listener.onComplete(null, new FacebookOperationCanceledException());
			}
		});
	}
}
