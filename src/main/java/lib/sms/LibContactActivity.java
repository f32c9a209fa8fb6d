/*
 * Lets the user keep a stored list of chosen contacts. Typing in the phone field queries the
 * device's phone contacts for that text and shows the matches in a drop-down popup. Tapping a
 * match adds it to the list and to the database. The contacts field and the list adapter hold the
 * same List object, so the adapter's inserts and removals change what addContact checks for
 * duplicates. Loader id 0 is started once with loaderContactCallback, then restarted on each edit
 * with resetContactCallback, which reuses that callback's query and result handling and also opens
 * the popup.
 */
package lib.sms;

import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DBHelper;
import aba.giang.lib.data.DataHelperV2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import hit.util.DebugLog;
import hit.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import lib.popupsms.R;
import lib.widgets.DividerRecyclerView;
import lib.widgets.HITActivity;

public class LibContactActivity extends HITActivity {

    private EditText phone;
    private RecyclerView list;
    private RecyclerView filter;
    private Toolbar  toolbar;
    private PopupWindow filterContactPopup;
    /**
     * Replaced in onSetUpView by the stored list, and that same object is then handed to the list
     * adapter, which adds and removes entries in it.
     */
    private List<Contact> contacts = new ArrayList<>();

    /**
     * Handed to every filter adapter, so a tap on a suggestion row goes to addContact.
     */
    final LibFilterContactViewHolder.OnItemClick onItemClick = new LibFilterContactViewHolder.OnItemClick() {
        @Override
        public void onItemCLick(View itemView, Contact contact) {
            addContact(contact);
        }
    };

    /**
     * Handed to the list adapter, so a row's remove button reports the contact and its adapter
     * position to remove.
     */
    final LibContactActivityViewHolder.OnRemoveClick onRemoveClick = new LibContactActivityViewHolder.OnRemoveClick() {
        @Override
        public void onItemRemoveCLick(View itemView, Contact contact, int postion) {
            remove(contact, postion);
        }
    };

    private final TextWatcher onTextChange = new  SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any exception while reading the text or restarting the loader is swallowed, so a
            // failed query leaves the popup as it was.
            try {
                String word = phone.getText().toString();
                // Empty text, including the reset done by addContact, starts no query, so the
                // popup keeps its last results.
                if (!TextUtils.isEmpty(word)) {
                    showPopup(word);
                }
            } catch (Exception ex) {

            }
        };

        private void showPopup(String word) {
            Bundle bundle = new Bundle();
            bundle.putString(ConstainKey.DATA, word);
            // Restarting id 0 drops the running query and attaches resetContactCallback, so each
            // edit builds a fresh loader for the whole current text: typing "an" queries once for
            // "a" and once for "an".
            getSupportLoaderManager().restartLoader(0, bundle,
                    resetContactCallback);
        }
    };

    /**
     * Delegates the query and the adapter swap to loaderContactCallback and adds only the popup
     * display, so the first load, made through the other callback, fills the filter list without
     * opening the popup.
     */
    private LoaderManager.LoaderCallbacks<Cursor> resetContactCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return loaderContactCallback.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> objectLoader, final Cursor cursor) {
            loaderContactCallback.onLoadFinished(objectLoader, cursor);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The popup opens under the phone field only when it is hidden, so later
                        // results just replace the adapter inside the open popup.
                        if (!filterContactPopup.isShowing()) {
                            filterContactPopup.showAsDropDown(phone);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> loaderContactCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            String[] proj = new String[] {
                    Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID
            };
            // showPopup and setUpPopupFilter put the text under ConstainKey.DATA.
            String word = args.getString(ConstainKey.DATA);
            // The text is URL-encoded and appended to the phone filter URI, so the contacts
            // provider does the matching. The projection supplies the number, name and contact id
            // columns that LibFilterContactAdapter reads by name.
            Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(word));
            CursorLoader loader = new CursorLoader(getApplicationContext(), uri, proj, null, null,
                    null);
            return loader;

        }

        @Override
        public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
            // Each result gets a new adapter. filter must already exist, which setUpPopupFilter
            // ensures before any load.
            filter.setAdapter(new LibFilterContactAdapter(cursor, onItemClick));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }

    };

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
            boolean consummed = false;
            // Back while the popup is open only closes the popup and consumes the key; otherwise
            // the key is left to the activity.
            if (keyCode == KeyEvent.KEYCODE_BACK && filterContactPopup.isShowing()) {
                filterContactPopup.dismiss();
                consummed = true;

            }
            return consummed;
        };
    };

    @Override
    public void onGetView() {
    	
    	enter_anim_in = R.anim.in_from_right;
        enter_anim_out = R.anim.out_to_left;
        exit_anim_in = R.anim.in_from_left;
        exit_anim_out = R.anim.out_to_right;

        phone = findView(R.id.phone);
        list = findView(R.id.list);
        toolbar = findView(R.id.toolbar);

    }

    @Override
    public int getLayout() {
        return R.layout.lib_activity_contact;
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {

    	// The loaded list becomes the shared list behind the adapter, so duplicates are checked
    	// against the rows on screen.
    	contacts = DataHelperV2.getInstance().getContact();
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(new LibContactActivityAdapterMaster(contacts, onRemoveClick));
        list.addItemDecoration(new DividerRecyclerView(getApplicationContext()));

        // Must run before the text listener is added, because text changes reach
        // resetContactCallback, which uses filterContactPopup and the filter list built here.
        setUpPopupFilter();

        phone.addTextChangedListener(onTextChange);
        phone.setOnKeyListener(onKeyListener);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setUpPopupFilter() {
        // Popup height comes from a dimension resource, while its width matches the parent.
        int wh = getResources().getDimensionPixelOffset(R.dimen.popup_sms);
        filter = (RecyclerView) LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.lib_filter_contact, null, false);
        filter.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        filterContactPopup = new PopupWindow(filter, ViewGroup.LayoutParams.MATCH_PARENT, wh);
        filterContactPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.abc_popup_background_mtrl_mult));

        filterContactPopup.setOutsideTouchable(true);
        Bundle args = new Bundle();
        args.putString(ConstainKey.DATA, "");
        // initLoader reuses an existing loader with id 0 if there is one. Otherwise it runs a
        // first query with empty text through loaderContactCallback, which fills the list without
        // showing the popup.
        getSupportLoaderManager().initLoader(0, args, loaderContactCallback);
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the phone field's window token, so it closes the keyboard opened for that field.
        imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
    }

    private void selectContact(int position) {
        try {
            Contact item = null;
            if (item != null) {
                if (!contacts.contains(item)) {
                    phone.setText("");
                    addContact(item);
                } else {
                    Toast.makeText(LibContactActivity.this, getString(R.string.msg_add),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    protected void remove(Contact item, int postion) {
        try {
            // The database row is deleted before the row leaves the list. If the delete throws,
            // the error is only logged and the entry stays on screen.
            DBHelper.getInstance().delete(item);
            ((LibContactActivityAdapterMaster) list.getAdapter()).notifyRemove(postion);

        } catch (Exception e) {
            DebugLog.i("Error when remove item " + e);
        }
    }

    private void addContact(Contact item) {
        // Duplicates are found with Contact's equals against the shared list; for a duplicate only
        // a message is shown.
        if (!contacts.contains(item)) {
        	((LibContactActivityAdapterMaster) list.getAdapter()).notifyAdd(item);
            // The row goes to the top of the list first, then the id returned by the database
            // insert is stored on the same Contact object the list now holds.
            item.set_id(DBHelper.getInstance().addContact(item));
            hideKeyBoard();
            filterContactPopup.dismiss();
            // Clearing the field fires onTextChanged with empty text, which starts no new query.
            phone.setText("");
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_add, Toast.LENGTH_SHORT).show();
        }
    }

}
