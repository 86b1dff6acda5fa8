/*
 * Binds the collapsed body of the friend-on-the-way notification: a LinearLayout root holding an
 * avatar ImageView and title and subtitle TextViews. inflate loads the layout and hands the root
 * to bind. bind requires all three children, looks them up in a fixed order, and throws a
 * NullPointerException naming the first id it cannot find.
 */
package ru.selranex.dgismobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selranex.dgismobile.AppResources;

public final class FriendOnTheWayCollapsedBodyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView friendAvatar;

  @NonNull
  public final TextView notificationSubtitle;

  @NonNull
  public final TextView notificationTitle;

  private FriendOnTheWayCollapsedBodyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView friendAvatar, @NonNull TextView notificationSubtitle,
      @NonNull TextView notificationTitle) {
    this.rootView = rootView;
    this.friendAvatar = friendAvatar;
    this.notificationSubtitle = notificationSubtitle;
    this.notificationTitle = notificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendOnTheWayCollapsedBodyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendOnTheWayCollapsedBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the parent supplies only layout params, then added
    // manually. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(AppResources.layout.friend_on_the_way_collapsed_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendOnTheWayCollapsedBodyBinding bind(@NonNull View rootView) {
    // id tracks the resource being resolved so the error after the labelled block can name it.
    int id;
    missingId: {
      // Lookup order decides which id gets reported. With both friend_avatar and
      // notification_title absent, the message names friend_avatar.
      id = AppResources.id.friend_avatar;
      ImageView friendAvatar = ViewBindings.findChildViewById(rootView, id);
      if (friendAvatar == null) {
        break missingId;
      }

      id = AppResources.id.notification_subtitle;
      TextView notificationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationSubtitle == null) {
        break missingId;
      }

      id = AppResources.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A non-LinearLayout root with all
      // children present throws ClassCastException rather than the missing-id exception.
      return new FriendOnTheWayCollapsedBodyBinding((LinearLayout) rootView, friendAvatar,
          notificationSubtitle, notificationTitle);
    }
    // getResourceName expands the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
