package app.post;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** The LeaderBoard node, kept by the server. */
public class LeaderBoardRepository {

    /** A single read of the whole node. */
    public static void loadLeaderBoard(ValueEventListener listener) {
        FirebaseDatabase.getInstance().getReference("LeaderBoard").addListenerForSingleValueEvent(listener);
    }
}
