/*
 * Turns a list of notification JSON objects into rows, each showing an icon, a pluralised event
 * message, sender names, a fuzzy date and a sender picture. getView reuses a ViewHolder, reads the
 * "entity" object and its "type", and setActivityChrome maps that type to an icon and a plurals
 * resource for setupRow. setupRow highlights rows whose status is "NEW", uses the size of the
 * "peers" array to choose the plural form and sender text, and bindPicture either takes an
 * explicit image URL or builds one from the peer id. A JSONException while reading an item is
 * rethrown as a RuntimeException.
 */
package com.valritix.kiwi.android.data.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.util.NameFormatter;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

import net.galberix.lib.android.content.util.ISODateFormatter;
import net.galberix.lib.android.widget.CustomViewArrayAdapter;
import net.galberix.lib.android.widget.FuzzyDateView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppNotificationAdapter extends CustomViewArrayAdapter<JSONObject> {

  /**
   * Value of "commentTarget" that marks a wall comment as made on the user's own message.
   */
  private static final String MY_MESSAGE = "MY_MESSAGE";
  /**
   * Separators that getSenders places between names.
   */
  private static final String COMMA = ", ";
  private static final String WHITESPACE = " ";

  private final Context context;
  /**
   * Background for NEW notifications, resolved once here; setHighlighted looks up the white
   * alternative on each call.
   */
  private final int highlightColor;

  public InAppNotificationAdapter(Context context, List<JSONObject> data) {
    super(context, data);
    this.context = context;
    this.highlightColor = this.context.getResources().getColor(
            R.color.kiwi_notification_highlight);
  }

  @Override
  public final View getView(int position, final View convertView,
                            final ViewGroup parent) {
    View row;
    ViewHolder holder;

    if (convertView == null) {
      // Typefaces and colours do not depend on the item, so createViewHolderFor sets them once
      // when the row is created and they survive recycling.
      row = inflate(R.layout.row_notification, parent);
      holder = createViewHolderFor(row);
      row.setTag(holder);
    } else {
      row = convertView;
      holder = (ViewHolder) row.getTag();
    }

    // "entity" and its "type" are required: getJSONObject and getString throw when a key is
    // missing, and that is turned into an unchecked exception, so a malformed item stops rendering
    // instead of showing an empty row.
    try {
      final JSONObject source = getItem(position);
      final JSONObject activity = source.getJSONObject("entity");
      final String type = activity.getString("type");
      setActivityChrome(holder, type, activity);
      return row;
    } catch (JSONException ex) {
      throw new RuntimeException(ex);
    }
  }

  private ViewHolder createViewHolderFor(final View row) {
    final ViewHolder holder = new ViewHolder();
    final Resources resources = getContext().getResources();

    holder.self = row;
    holder.date = (FuzzyDateView) row
        .findViewById(R.id.notification_timestamp);
    holder.date.setTypeface(Fonts.LIGHT);
    holder.date.setTextColor(resources
        .getColor(R.color.kiwi_notification_timestamp));
    holder.icon = (ImageView) row.findViewById(R.id.notification_icon);
    holder.message = (TextView) row.findViewById(R.id.notification_message);
    holder.message.setTypeface(Fonts.LIGHT);
    holder.message.setTextColor(resources.getColor(android.R.color.black));
    holder.sender = (TextView) row.findViewById(R.id.notification_sender);
    holder.sender.setTypeface(Fonts.LIGHT);
    holder.sender.setTextColor(resources
        .getColor(R.color.kiwi_notification_sender));
    holder.senderPicture = (ImageView) row
        .findViewById(R.id.notification_sender_picture);

    return holder;
  }

  private void setActivityChrome(final ViewHolder holder, final String type,
                                 final JSONObject activity) {
    // Each listed type picks an icon and a plural message; a type not listed calls no setupRow, so
    // a recycled row keeps whatever it showed before.
    if (type.equals("FRIENDSHIP_ACCEPT_IN")) {
      setupRow(holder, R.drawable.notification_friendship_accepted,
              R.plurals.event_friendRequestAccepted, activity);
    } else if (type.equals("FRIENDSHIP_REQUEST_IN")) {
      setupRow(holder, R.drawable.notification_friendship_accepted,
              R.plurals.event_friendRequestReceieved, activity);
    } else if (type.equals("POKE_IN")) {
      setupRow(holder, R.drawable.notification_poke,
              R.plurals.event_pokeReceieved, activity);
    } else if (type.equals("THANKS_IN")) {
      // Both keys are checked in turn; if "message" and "comment" are both present, setupRow runs
      // twice and the comment text is what stays on screen.
      if (activity.has("message")) {
        setupRow(holder, R.drawable.notification_thanks,
                R.plurals.event_thankOnMessageReceived, activity);
      }
      if (activity.has("comment")) {
        setupRow(holder, R.drawable.notification_thanks,
                R.plurals.event_thankOnCommentReceived, activity);
      }
    } else if (type.equals("WALL_COMMENT_IN")) {

      // Only an exact "MY_MESSAGE" selects the own-message text; any other value, or a missing
      // key, uses the general wall comment text.
      if (activity.has("commentTarget")
              && MY_MESSAGE.equals(activity.optString("commentTarget"))) {
        setupRow(holder, R.drawable.notification_new_comment,
                R.plurals.event_incomingWallCommentOnMyMessage, activity);
      } else {
        setupRow(holder, R.drawable.notification_new_comment,
                R.plurals.event_incomingWallComment, activity);
      }
    } else if (type.equals("WALL_MESSAGE_IN")) {
      setupRow(holder, R.drawable.notification_new_comment,
              R.plurals.event_incomingWallMessage, activity);
    } else if (type.equals("CHAT_MESSAGE_IN")) {
      setupRow(holder, R.drawable.notification_chat_message,
              R.plurals.event_incomingChat, activity);
    } else if (type.equals("CHAT_MESSAGE_OUT")) {
      setupRow(holder, R.drawable.notification_chat_message,
              R.plurals.event_outgoingChat, activity);
    }
  }

  private void setupRow(final ViewHolder holder, final int icon,
                        final int message, final JSONObject activity) {
    // optString gives "" for a missing status, so such rows are drawn as read.
    final String status = activity.optString("status");
    final boolean highlight = "NEW".equals(status);
    setHighlighted(highlight, holder);
    holder.date.setText(ISODateFormatter.parseISODateAndTime(activity
        .optString("date")));
    holder.icon.setImageResource(icon);
    // The default is count 1 with the single name from extra.peerInfo; when a "peers" array exists
    // its length becomes the plural count and getSenders builds the names, e.g. two peers pass 2
    // to getQuantityString.
    int count = 1;
    String name = NameFormatter.format(activity.optJSONObject("extra")
        .optJSONObject("peerInfo"));
    if (activity.has("peers")) {
      count = activity.optJSONArray("peers").length();
      name = getSenders(activity);
    }
    holder.message.setText(getContext().getResources().getQuantityString(
        message, count));
    holder.sender.setText(name);
    bindPicture(holder, activity);
  }

  private static void bindPicture(final ViewHolder holder,
                                  final JSONObject activity) {
    // Uses profileImage.imageUrl when present; otherwise builds a 90 by 90 peer image URL from the
    // current user id and the activity's "peerId".
    String imageUrl = null;
    final JSONObject picture = activity.optJSONObject("profileImage");
    if (picture != null && picture.has("imageUrl")) {
      imageUrl = picture.optString("imageUrl");
    } else {
      final String userId = Application.getInstance().getUserSession()
          .getSession().getUserId();
      imageUrl = String.format(
          "%s/user/%s/peer/%s/image?width=90&height=90",
          "http://service.example", userId,
          activity.optString("peerId"));
    }
    UrlImageViewHelper.setUrlDrawable(holder.senderPicture, imageUrl);
  }

  private String getSenders(final JSONObject activity) {
    // Names by peer count: 0 falls back to extra.peerInfo; 1 to 3 list every name with the
    // localised "and" before the last; more shows the first two names and the users string
    // formatted with the rest, e.g. five peers give "A, B " plus that string formatted with 3.
    final JSONArray peers = activity.optJSONArray("peers");
    final int size = peers.length();
    String names = null;
    switch (size) {
      case 0:
        names = NameFormatter.format(activity.optJSONObject("extra")
                .optJSONObject("peerInfo"));
        break;

      case 1:
        names = NameFormatter.format(peers.optJSONObject(0).optJSONObject(
                "entity"));
        break;

      case 2:
        names = NameFormatter.format(peers.optJSONObject(0).optJSONObject(
                "entity"))
                + WHITESPACE
                + getContext().getString(R.string.inappnotifications_and)
                + WHITESPACE
                + NameFormatter.format(peers.optJSONObject(1).optJSONObject(
                "entity"));
        break;

      case 3:
        names = NameFormatter.format(peers.optJSONObject(0).optJSONObject(
                "entity"))
                + COMMA
                + NameFormatter.format(peers.optJSONObject(1).optJSONObject(
                "entity"))
                + WHITESPACE
                + getContext().getString(R.string.inappnotifications_and)
                + WHITESPACE
                + NameFormatter.format(peers.optJSONObject(2).optJSONObject(
                "entity"));
        break;

      default:
        names = NameFormatter.format(peers.optJSONObject(0).optJSONObject(
                "entity"))
                + COMMA
                + NameFormatter.format(peers.optJSONObject(1).optJSONObject(
                "entity"))
                + WHITESPACE
                + String.format(
                getContext()
                        .getString(R.string.inappnotifications_users),
                size - 2);
        break;
    }
    return names;
  }

  private void setHighlighted(final boolean highlighted,
                              final ViewHolder holder) {
    // White is set explicitly for read rows because a recycled row may still carry the highlight
    // colour.
    final int c = highlighted ? highlightColor
        : getContext().getResources().getColor(android.R.color.white);
    holder.self.setBackgroundColor(c);
  }

  /**
   * Cached child views of one notification row, filled in createViewHolderFor and reused for each
   * bind.
   */
  private static class ViewHolder {
    public FuzzyDateView date;
    public ImageView icon;
    public TextView message;
    public View self;
    public TextView sender;
    public ImageView senderPicture;
  }
}
