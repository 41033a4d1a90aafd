/*
 * Shows a post's comments and lets the user add comments, delete them and open their authors'
 * profiles. Callers must call setPost before the view is created, because onCreateView loads the
 * comments from post.commentList. setContainerId, setRegisterContainerId and setFromFeed supply
 * what openUserProfile forwards when it opens a profile. Loading, sending and deleting each lock
 * the input and show the overlay until the repository calls back. commentsChanged records whether
 * comments may have changed, and onBackPressed hands it to the caller when the fragment closes.
 */
package app.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.post.CommentRepository;
import app.post.LoadingOverlay;
import session.UserSession;
import app.social.list.CommentAdapter;
import app.ui.FragmentNavigator;
import util.AlertDialogs;
import util.AppUtils;
import cas2.waterfall.photo.editor.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommentFragment extends Fragment implements CommentAdapter.CommentListener {

    private LinearLayoutManager commentLayoutManager;
    private LoadingOverlay loadingView;

    private Post post;
    private User currentUser;
    /**
     * Set to true as soon as a send starts, whatever its outcome, and after a successful delete;
     * onBackPressed returns it.
     */
    private boolean commentsChanged;
    private Activity activity;
    private CommentAdapter commentAdapter;
    private int containerId;
    private MainActivity mainActivity;
    private EditText commentInput;
    private ImageButton sendButton;
    /**
     * Comment IDs to mark as highlighted when the list first loads; null or empty marks nothing.
     */
    private List<String> highlightedCommentIds;
    /**
     * Profile opened from a comment author, kept so its close listener can remove it and
     * onBackPressed can forward back presses to it while it is visible.
     */
    private ProfileFragment profileFragment;
    private int registerContainerId;
    private boolean fromFeed;

    public CommentFragment() {
        // Required empty public constructor
    }

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    /**
     * Does nothing for a null user or for the user held in UserSession.session, so tapping your
     * own comment opens nothing. Otherwise it shows the navigation bar and opens the profile in
     * containerId. The close listener hides the bar again, because this screen runs with it
     * hidden, and removes the profile fragment. mainActivity is only set in onCreateView when the
     * host is a MainActivity, so with any other host this does nothing.
     */
    @Override
    public void openUserProfile(final User user, int position) {
        User me = UserSession.session;
        if (user == null || (me != null && me.userId.equals(user.userId))) {
            return;
        }

        if (mainActivity != null) {
            mainActivity.showNavigationBar();
            profileFragment =
                    FragmentNavigator.showProfileFragmentWithCallback(mainActivity, user, user.userId, containerId, registerContainerId, null, false, fromFeed, new ProfileFragment.CloseListener() {
                @Override
                public void onClose() {
                    if (mainActivity != null) {
                        mainActivity.hideNavigationBar();
                        mainActivity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commit();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_comment_social, container, false);

        activity = getActivity();
        final RecyclerView commentListView = root.findViewById(R.id.rcv_comment_social_list);
        commentInput = root.findViewById(R.id.edt_comment_social_comment);
        sendButton = root.findViewById(R.id.imv_comment_social_post_btn);

        // Input and send stay disabled until the comments load, because the send handler uses
        // commentAdapter and commentLayoutManager, which are only created in the load callback.
        commentInput.setEnabled(false);
        sendButton.setEnabled(false);

        loadingView = new LoadingOverlay();
        loadingView.attach(activity, (ViewGroup) root, -1);
        loadingView.show();
        new CommentRepository().loadComments(post.commentList, new CommentRepository.CommentsListener() {
            @Override
            public void onLoaded(final List<Comment> comments) {
                // A null list is treated as a load failure: a toast is shown and the overlay
                // hidden. The input stays disabled because the enabling lines further down are
                // skipped.
                if (comments == null) {
                    Toast.makeText(activity, getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                    loadingView.hide();
                    return;
                }

                commentAdapter = new CommentAdapter(activity);

                // Sorts oldest first, because the comparator returns 1 when the first comment's
                // dateTime is larger. For dateTimes 300 and 100, compare(300, 100) sets order to
                // -1 and returns 1, so 300 goes after 100. The newest comment ends up last, which
                // is where the scroll below lands.
                Collections.sort(comments, new Comparator<Comment>() {
                    @Override
                    public int compare(Comment comment, Comment anotherComment) {
                        int order = 0;
                        if (comment.dateTime > anotherComment.dateTime) {
                            order = -1;
                        } else if (comment.dateTime < anotherComment.dateTime) {
                            order = 1;
                        }
                        return -1 * order;
                    }
                });

                // Flags each loaded comment whose commentId appears in highlightedCommentIds; each
                // comment costs one scan of the ID list.
                if (highlightedCommentIds != null && highlightedCommentIds.size() > 0) {
                    for (Comment comment : comments) {
                        if (containsCommentId(comment, highlightedCommentIds)) {
                            comment.setHighlight(true);
                        }
                    }
                }

                commentAdapter.setComments(comments);
                commentAdapter.setListener(CommentFragment.this);
                commentLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                commentListView.setAdapter(commentAdapter);
                commentListView.setLayoutManager(commentLayoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(commentListView.getContext(),
                        commentLayoutManager.getOrientation());
                commentListView.addItemDecoration(dividerItemDecoration);
                // Guards the scroll, since an empty list would give position -1.
                if (comments.size() > 0) {
                    commentLayoutManager.scrollToPosition(comments.size() - 1);
                }
                commentInput.setEnabled(true);
                sendButton.setEnabled(true);
                loadingView.hide();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null or empty text shows a required-field error on the input and focuses it
                // instead of posting.
                if (commentInput.getText() != null && !TextUtils.isEmpty(commentInput.getText().toString())) {
                    // Set before the result is known, so even a failed post makes onBackPressed
                    // return true.
                    commentsChanged = true;
                    setInputLocked(true);
                    CommentRepository.postComment(post, commentInput.getText().toString(), System.currentTimeMillis(), currentUser, new CommentRepository.PostCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                // After a successful post the adapter is pointed at
                                // post.commentList again and told one item was inserted at its
                                // last index. The code therefore counts on the new comment being
                                // the last element of that list, and the list then scrolls to it.
                                commentAdapter.setComments(post.commentList);
                                commentAdapter.notifyItemInserted(post.commentList.size() - 1);
                                if (post.commentList.size() > 0) {
                                    commentLayoutManager.scrollToPosition(post.commentList.size() - 1);
                                }
                                Analytics.logEvent(activity, "FeedTag", "Comment");
                            } else {
                                Toast.makeText(activity, getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                            }
                            setInputLocked(false);
                        }
                    });
                    // The text was already passed to postComment as a String, so clearing the
                    // field and hiding the keyboard here, before the callback runs, does not
                    // change what is posted.
                    commentInput.getText().clear();
                    AppUtils.hideKeyboard(activity);
                } else {
                    // show error alert
                    commentInput.setError(getString(R.string.error_field_required));
                    commentInput.requestFocus();
                }
            }
        });

        // Keeps send enabled only while the input holds text.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(commentInput.getText())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Send starts disabled because the field starts empty; the watcher and the load callback
        // enable it later.
        sendButton.setEnabled(false);

        // Only a MainActivity host has its navigation bar hidden, and is kept for openUserProfile
        // and onBackPressed.
        if (activity != null && activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            mainActivity.hideNavigationBar();
        }

        return root;
    }

    /**
     * A back press goes first to a visible profile opened from a comment, and then this returns
     * false without closing the comments. Otherwise the navigation bar is shown again and this
     * fragment is removed. The return value is commentsChanged, which tells the caller whether
     * comments may have been added or deleted.
     */
    public boolean onBackPressed() {
        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
            return false;
        }
        if (mainActivity != null) {
            mainActivity.showNavigationBar();
        }

        getActivity().getSupportFragmentManager().beginTransaction().remove(CommentFragment.this).commit();
        if (commentsChanged) {
            return true;
        }

        return false;
    }

    /**
     * Opens edit_post_menu anchored at the comment's view. Only the delete item acts, and only
     * after a confirm dialog. Every item click returns true, so the popup treats the click as
     * handled.
     */
    @Override
    public void showCommentMenu(View anchor, final Comment comment, final int position) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(R.menu.edit_post_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit_post_delete) {
                    AlertDialogs.showConfirmDialog(
                            activity,
                            getString(R.string.confirm_dialog_button),
                            getString(R.string.delete_comment_message_dialog_button),
                            getString(R.string.delete_dialog_button),
                            true, true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setInputLocked(true);
                                    // On success the row at the position captured when the menu
                                    // opened is removed, and commentsChanged is set; on failure a
                                    // long toast is shown. The input is unlocked in both cases.
                                    // The analytics event below is logged when the delete starts,
                                    // not when it finishes.
                                    CommentRepository.deleteComment(post, comment, new CommentRepository.PostCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            if (result) {
                                                if (commentAdapter != null) {
                                                    commentAdapter.removeItem(position);
                                                }
                                                commentsChanged = true;
                                            } else {
                                                Toast.makeText(mainActivity, getString(R.string.cannot_delete_comment), Toast.LENGTH_LONG).show();
                                            }
                                            setInputLocked(false);
                                        }
                                    });
                                    Analytics.logEvent(activity, "FeedTag", "DeleteComment");
                                }
                            });
                }
                return true;
            }
        });
        //displaying the popup
        popup.show();
    }

    public void setPost(Post post, User currentUser, int postPosition) {
        this.post = post;
        this.currentUser = currentUser;
    }

    public void setFromFeed(boolean fromFeed) {
        this.fromFeed = fromFeed;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setHighlightedCommentIds(List<String> highlightedCommentIds) {
        this.highlightedCommentIds = highlightedCommentIds;
    }

    /**
     * Linear search comparing each ID with the comment's commentId via equals; an empty list gives
     * false.
     */
    private boolean containsCommentId(Comment comment, List<String> highlightedCommentIds) {
        for (String id : highlightedCommentIds) {
            if (id.equals(comment.commentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every send and delete path calls this with true before its request and with false in its
     * callback, so input, send button and overlay change together for exactly the time a request
     * is pending.
     */
    private void setInputLocked(boolean locked) {
        if (locked) {
            commentInput.setEnabled(false);
            sendButton.setEnabled(false);
            loadingView.show();
        } else {
            commentInput.setEnabled(true);
            sendButton.setEnabled(true);
            loadingView.hide();
        }
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }
}
