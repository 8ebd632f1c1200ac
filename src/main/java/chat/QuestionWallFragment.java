package chat;

import res.AppStrings;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import data.Session;
import model.QuestionItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.chat.MessageAdapter;
import app.chat.ProfanityFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.GenericTypeIndicator;

/**
 * A wall of user questions with suggested responses, loaded from the database.
 * <p/>
 * Large screen devices (such as tablets) show the list in two columns.
 */
public class QuestionWallFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private ImageButton addBtn;
    private EditText questionET;
    private final List<EditText> responseETs = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private MessageAdapter adapter;
    private LinearLayout responseLayout;
    private DatabaseReference questionRef;
    private ChildEventListener postListener;

    private void submitQuestion(View v){
        // Get question text and responses from ui text boxes
        String question = questionET.getText().toString().trim();
        List<String> responses = new ArrayList<>();
        for(EditText response : responseETs){
            String responseStr = response.getText().toString().trim();
            if(!responseStr.isEmpty()){
                responses.add(responseStr);
            }
        }
        // A refused question keeps what was typed; a posted one clears the boxes.
        if(!postQuestion(question, responses)){
            return;
        }
        questionET.setText("");
        for(EditText response : responseETs){
            // Every response box is detached from the layout, including the one inflated from XML,
            // so the add button below has to put a fresh box back.
            responseLayout.removeView(response);
            response.setText("");
        }
        // Reset text boxes to original size
        addBtn.callOnClick();
    }

    private void addOption(View v) {
        // create a new text box
        EditText otherET = new EditText(getActivity());
        otherET.setHint(AppStrings.response_hint);
        otherET.setSingleLine();
        // add the text box to UI
        responseLayout.addView(otherET);
        // add the text box to a list for later
        responseETs.add(otherET);
    }

    private void refreshWall() {
        adapter.notifyDataSetChanged();
        // A pull to refresh only re-renders the items the adapter already holds; no new data is
        // fetched. The spinner is then cleared so it does not keep turning.
        swipeRefreshLayout.setRefreshing(false); // Disables the refresh icon
    }

    public static QuestionWallFragment newInstance(int columnCount) {
        QuestionWallFragment fragment = new QuestionWallFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean postQuestion(String question, List<String> responses){
        // Check if question is valid
        if(question == null || question.length() < 2 || responses == null || responses.isEmpty()){
            Toast.makeText(getContext(), AppStrings.invalid_question, Toast.LENGTH_SHORT).show();
            return false;
        // Check for blocked words, then whether posting is allowed right now
        }else if (ProfanityFilter.containsBlockedText(question)){
            Toast.makeText(getContext(), AppStrings.blocked_words, Toast.LENGTH_SHORT).show();
            return false;
        }else if(ProfanityFilter.isCoolingDown()){
            Toast.makeText(getContext(), AppStrings.posting_too_fast, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Refresh the user's profile
        Session.load(getActivity());
        // The responses coming from submitQuestion are already non-blank, but this loop still guards
        // any other caller. One blocked response rejects the whole post, not just that response.
        boolean responsesAreEmpty = true;
        for(String responseStr : responses){
            if(!responseStr.isEmpty()){
                responsesAreEmpty = false;
            }
            if(ProfanityFilter.containsBlockedText(responseStr)) {
                Toast.makeText(getContext(), AppStrings.blocked_words, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // This is reached only when every response is an empty string; a list that is empty
        // outright was already rejected above.
        if(responsesAreEmpty){
            Toast.makeText(getContext(), AppStrings.invalid_question, Toast.LENGTH_SHORT).show();
            return false;
        }
        // If validity check has passed, submit question to server
        else{
            Map<String, Object> post = new HashMap<>();
            post.put("userFireID", Session.userId);
            post.put("userName", Session.userName);
            post.put("userPlace", Session.userPlace);
            post.put("userAge", Session.userAge);
            post.put("sex", Session.sex);
            post.put("question", question);
            post.put("responses", responses);
            post.put("lang", Locale.getDefault().getLanguage());
            // The date is written as a server-side timestamp rather than the device clock, so
            // posts from different devices sort consistently by "date".
            post.put("date", ServerValue.TIMESTAMP);
            // The post is sent without waiting for a result, and true means only that it passed
            // the local checks.
            questionRef.push().setValue(post);
            return true;
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
    * fragment (e.g. upon screen orientation changes).
    */
    public QuestionWallFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragment_question_wall, container, false);
        setHasOptionsMenu(true);
        Button okBtn = view.findViewById(IdRes.ok_button);
        addBtn = view.findViewById(IdRes.add_button);
        responseLayout = view.findViewById(IdRes.response_layout);
        questionET = view.findViewById(IdRes.question_text);
        EditText responseET = view.findViewById(IdRes.response_text);
        // The response box from the layout joins the list so that submitQuestion reads and clears it
        // along with any boxes added later.
        responseETs.add(responseET);
        swipeRefreshLayout = view.findViewById(IdRes.swipe_refresh);
        RecyclerView messageFeedRV = view.findViewById(IdRes.question_list);
        // All wall questions live under the session's database path. The listener and every post
        // use this same reference.
        questionRef = FirebaseDatabase.getInstance().getReference( Session.databaseRoot + "/wall/questions");

        okBtn.setOnClickListener(this::submitQuestion);
        addBtn.setOnClickListener(this::addOption);
        // determine screen size
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
            // double column for bigger screens
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ||screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // A large or xlarge screen always gets two columns, overriding whatever count was
            // passed to newInstance.
            columnCount = 2;
        }

        // A count of zero or less falls back to a single-column list, just like one.
        if (columnCount <= 1) {
            messageFeedRV.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            messageFeedRV.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        adapter = new MessageAdapter(getActivity());
        messageFeedRV.setAdapter(adapter);
        // The list's own size is fixed, so adding or removing items does not trigger a relayout of
        // the RecyclerView.
        messageFeedRV.setHasFixedSize(true);


        // create listener to wall
        postListener = new ChildEventListener() {
            ////////////////////////////////////////////////
            // Callbacks
            ////////////////////////////////////////////////
            /**
             * Called when new child element is added to root node
             */
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                // A new question has been added, add it to the displayed list
                Log.i("Database", "getValue:" + snapshot);
                String messageId = snapshot.getKey();
                String userFireID = snapshot.child("userFireID").getValue(String.class);
                String userName = snapshot.child("userName").getValue(String.class);
                String question = snapshot.child("question").getValue(String.class);
                // If blocked user, don't add message to list
                if(!Session.blockedUserIds.contains(userFireID) && !Session.ignoredUserIds.contains(userFireID)) {
                    GenericTypeIndicator<List<String>> responsesType = new GenericTypeIndicator<List<String>>() {
                    };
                    List<String> responses = snapshot.child("responses").getValue(responsesType);
                    // The stored "date" holds milliseconds, which are turned back into a Date for
                    // display.
                    Date date = new Date(snapshot.child("date").getValue(Long.class));
                    QuestionItem model = new QuestionItem(messageId, userFireID, userName, question, responses, date);
                    adapter.addMessage(model);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {

            }

            /**
             * Called when the specified element and all of its children are removed from root element
             */
            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                // A question has been removed, drop it from the displayed list
                Log.d("Database", "getValue:" + snapshot);
                // This builds the same model as onChildAdded from the removed snapshot, so the
                // adapter can match it against the item it is showing.
                String messageId = snapshot.getKey();
                String userFireID = snapshot.child("userFireID").getValue(String.class);
                String userName = snapshot.child("userName").getValue(String.class);
                String question = snapshot.child("question").getValue(String.class);
                GenericTypeIndicator<List<String>> responsesType = new GenericTypeIndicator<List<String>>() {};
                List<String> responses = snapshot.child("responses").getValue(responsesType);
                Date date = new Date(snapshot.child("date").getValue(Long.class));
                QuestionItem model =
                        new QuestionItem(messageId, userFireID, userName, question, responses, date);
                adapter.removeMessage(model);

            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // The listener is kept in a field so that onDestroyView can detach it through
        // questionRef.removeEventListener() when the view is torn down.
        questionRef.orderByChild("date").limitToLast(35).addChildEventListener(postListener);

        swipeRefreshLayout.setOnRefreshListener(this::refreshWall);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The count from the arguments is only a starting value, because onCreateView may
            // raise it to two on large screens.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onDestroyView(){
        // Both fields are set only in onCreateView, so they can still be null if the view was
        // never created.
        if(questionRef != null && postListener != null) {
            questionRef.removeEventListener(postListener);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == IdRes.action_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(AppStrings.info_title);
            builder.setMessage(AppStrings.info_message);
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Show this page's heading in the activity
        TextView headerTitle = getActivity().findViewById(IdRes.toolbar_title);
        // The heading view belongs to the hosting activity and may not exist there, so it is set
        // only when found.
        if (headerTitle != null) {
            headerTitle.setText(AppStrings.question_wall_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(MenuIds.menu_question_wall, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
