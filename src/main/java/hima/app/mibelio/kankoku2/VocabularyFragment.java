/*
 * Shows the vocabulary as a list: onCreateView inflates the screen and fills its ListView with one
 * plain text row per string of the vocabulary array.
 */
package hima.app.mibelio.kankoku2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * The vocabulary screen: a list of words, each with its meaning.
 */
public class VocabularyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        ListView list = view.findViewById(R.id.vocabulary_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.vocabulary)));
        return view;
    }
}
