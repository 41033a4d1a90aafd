/*
 * Shows one leaderboard page as a vertical list and lets the signed-in user open a ranked user's
 * profile or follow and unfollow them. The owner supplies the data through setBoards,
 * setPageNumber, setContainerId and setRegisterContainerId, and onCreateView then builds the
 * binding and adapter once. The adapter calls back into onItemClick and onFollowClick. A follow
 * tap flips the row at once and sends the request through UserRepository. Its callback either
 * flips the row back or tells a hosting MainActivity to update feed authors and refresh the other
 * leaderboard pages. The profile opened from a row is kept in a field so handleBackPressed can
 * pass back presses to it first.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.post.FollowService;
import app.post.UserRepository;
import app.social.list.LeaderBoardAdapter;
import app.ui.FragmentNavigator;
import cas2.waterfall.photo.editor.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;

import databinding.FragmentLeaderBoardTypeBinding;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardPageFragment extends Fragment implements LeaderBoardAdapter.LeaderBoardListener {

    /**
     * Starts empty and is replaced by setBoards. setupList inserts a null at index 0 of whichever
     * list is held then, so the adapter gets one extra leading entry, and clearFollowStates skips
     * it.
     */
    private List<UserForLeaderBoard> boards = new ArrayList<>();
    /**
     * pageNumber names this page to the host: after a follow change, refreshLeaderBoardExcept
     * receives it so the other pages are reloaded.
     */
    private int boardType, pageNumber;
    private String title;
    private int containerId, registerContainerId;
    private boolean embedded;
    private FragmentActivity activity;
    private LeaderBoardAdapter adapter;
    private FragmentLeaderBoardTypeBinding binding;
    private ProfileFragment profileFragment;
    /**
     * Lets only one follow request run at a time. It is cleared when a request is sent and set
     * again in that request's callback, so taps made while a request is pending are ignored.
     */
    private boolean followAllowed = true;
    /**
     * Passed to the register screen when a signed-out user taps follow. After a successful login
     * it reloads the leaderboard and feeds when the host is MainActivity. A failed login takes no
     * action.
     */
    private SocialRegisterFragment.LoginListener loginListener = new SocialRegisterFragment.LoginListener() {
        @Override
        public void onSuccess() {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).refreshLeaderBoard();
                ((MainActivity)activity).refreshFeeds();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    public LeaderBoardPageFragment() {

    }

    /**
     * Runs only from onCreateView, after the binding exists. setBoards must already have been
     * called, since the adapter is built from the list, type and title held at this moment.
     */
    private void setupList() {
        // Reserve position 0 with a null entry
        boards.add(0, null);
        adapter = new LeaderBoardAdapter(activity, boards, boardType, title);
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);


        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(layoutManager);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before onCreateView has built the adapter. position is the adapter position the
     * listener reported, so the null header row is already counted in it.
     */
    private void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemClick(UserForLeaderBoard board, int position) {

        // The close listener reads the profileFragment field when it runs, not when it was
        // created. After a second row tap, closing therefore removes the most recently opened
        // profile.
        profileFragment = FragmentNavigator.showProfileFragmentWithCallback(activity, null, board.userId, containerId, registerContainerId, null, false, embedded,
                new ProfileFragment.CloseListener() {
                    @Override
                    public void onClose() {
                        activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commit();
                    }
                });

        Analytics.logEvent(activity, "LeaderBoard", "ClickProfile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // The binding outlives view recreation. When the fragment comes back, the same view tree
        // and adapter are returned, and setupList with its null insert runs only once per binding.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_board_type, container, false);

            setupList();
        }
        return binding.getRoot();
    }


    /**
     * Returns false when a visible profile opened from this page took the back press. Returns true
     * when the caller should handle the press itself.
     */
    public boolean handleBackPressed() {
        if (profileFragment != null) {
            if (profileFragment.isVisible()) {
                profileFragment.onBackPressed();
                return false;
            }
        }
        return true;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Clears the followed-by-current-user mark on every non-null entry and redraws the whole list.
     * It can be called before the view exists, because refreshAdapter checks for a null adapter.
     */
    public void clearFollowStates() {
        if (boards != null) {
            for (UserForLeaderBoard board : boards) {
                if (board != null) {
                    board.clearFollowByCurrentUser();
                }
            }
            refreshAdapter();
        }
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Call this before the view is created. onCreateView reads these values only when it first
     * builds the binding.
     */
    public void setBoards(List<UserForLeaderBoard> boards, int boardType, String title) {
        this.boards = boards;
        this.boardType = boardType;
        this.title = title;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public void onFollowClick(final UserForLeaderBoard board, final int position) {
        // With no session user, the register screen opens in registerContainerId with
        // loginListener attached. A null board only shows a toast.
        User sessionUser = UserSession.session;

        if (sessionUser != null) {
            if (board != null) {
                if (followAllowed) {
                    followAllowed = false;

                    boolean addFollow = true;
                    // Example: the board user is in the session user's following list. The row
                    // shows unfollowed at once (addFollow false), removeFollower runs, and a
                    // failed result sets the row back to followed.
                    if (board.isFollowingByUser(sessionUser.followingList)) {
                        UserRepository.removeFollower(board.userId, UserSession.session, new FollowService.BooleanCallback() {
                            @Override
                            public void onResult(boolean success) {
                                followAllowed = true;

                                // pageNumber is read when the response arrives, not at tap time,
                                // so setPageNumber must have been called beforehand.
                                if (!success) {
                                    board.followByCurrentUser(true);
                                    refreshItem(position);
                                } else if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).updateFeedAuthorFollow(board.userId, UserSession.session.userId, false);
                                    ((MainActivity) activity).refreshLeaderBoardExcept(pageNumber);
                                }
                            }
                        });
                        addFollow = false;

                        Analytics.logEvent(activity, "LeaderBoard", "UnFollow");
                    } else {
                        // Mirror of the unfollow branch: on failure the row returns to unfollowed.
                        // On success the host updates feed authors with true and refreshes every
                        // other page.
                        UserRepository.addFollower(board.userId, UserSession.session, new FollowService.BooleanCallback() {
                            @Override
                            public void onResult(boolean success) {
                                followAllowed = true;

                                if (!success) {
                                    board.followByCurrentUser(false);
                                    refreshItem(position);
                                } else if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).updateFeedAuthorFollow(board.userId, UserSession.session.userId, true);
                                    ((MainActivity) activity).refreshLeaderBoardExcept(pageNumber);
                                }
                            }
                        });

                        Analytics.logEvent(activity, "LeaderBoard", "Follow");
                    }
                    // The row flips right away, before the request finishes; a failed request
                    // flips it back.
                    board.followByCurrentUser(addFollow);

                    refreshItem(position);
                }
            } else {
                // Reached only when the adapter reports a tap with no board, as for the null entry
                // at position 0.
                Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
            }
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), loginListener, this.registerContainerId);
        }
    }
}
