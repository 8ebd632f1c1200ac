package app.chat;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Opens the image picker for one photo slot; the result comes back to the fragment with the
 * slot's request code.
 */
public class PhotoClickListener implements View.OnClickListener {
    private final Fragment fragment;
    private final int requestCode;

    public PhotoClickListener(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The intent is started from the fragment, so the fragment's own onActivityResult receives
        // the result under this request code.
        fragment.startActivityForResult(intent, requestCode);
    }
}
