/*
 * Lists the saved notes and opens the note editor from them. onActivityCreated loads every note
 * through YubiDbManager, wraps each as a NotesListTextArrayItem and binds the rows to the
 * ListView. A tap opens NoteEditorFragment in edit mode. The action-bar edit callback first
 * inserts a new note row and then opens that row in insert mode. A long press stores the chosen
 * row in select_item and select_id, and the delete context action later removes that row from the
 * database and from the adapter.
 */
package com.melraro.android.yubisashi.lib.memo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.actionMenuNotesListenerInterface;
import com.melraro.android.yubisashi.lib.database.YubiDbManager;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;
import com.melraro.android.yubisashi.lib.settings.YubiApplication;

import java.util.ArrayList;
import java.util.List;

public class NotesListFragment extends Fragment implements actionMenuNotesListenerInterface{

	private static final String TAG = "NotesList";
	private static final int MENU_INDEX = MainActivity.MENU_INDEX_MEMO;

	/**
	 * Values passed under the "mode" argument to NoteEditorFragment; in insert mode the editor
	 * gets the id of a row created just before.
	 */
	private static final String MODE_EDIT = "edit";
	private static final String MODE_INSERT = "insert";

	private ListView lv				= null;
	private ArrayAdapter  adapter	= null;

	/**
	 * Set by onCreateContextMenu and read by onContextItemSelected and deleteNote, so a context
	 * menu must be built before its delete action runs; select_id stays 0 until the first long
	 * press.
	 */
	private NotesListTextArrayItem select_item;
	private int select_id		= 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_notes_list, container, false);
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		// While this list is visible the action bar shows only the notes edit item; onResume sets
		// it again so it comes back after another screen.
		String[] item_list = { "menu_notes_edit"};
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);
		
		getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
		
		lv = (ListView) getActivity().findViewById(R.id.fragment_notes_list_listview);

		YubiDbManager db=null;
		List<YubiDbOpenHelper.db_notes_list> rec;
		
		// Each database session is opened for one call and closed in finally, so the connection is
		// released even if the query throws.
		try {
			db = new YubiDbManager(getActivity());
			rec = db.getAllNotesForList();
		} finally {
			db.close();
		}	
		
		List<NotesListTextArrayItem> items = new ArrayList<NotesListTextArrayItem>();
		
		for (int i=0;i<rec.size();i++) {
			items.add(new NotesListTextArrayItem(rec.get(i).id, rec.get(i).title, rec.get(i).modified));
		}
			
		adapter = new NotesListTextArrayAdapter(getActivity(), R.layout.noteslist_item, items);
	
		lv.setAdapter(adapter);
		lv.setOnCreateContextMenuListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				NotesListTextArrayItem getitem = (NotesListTextArrayItem) lv.getItemAtPosition(position);
				Log.v("info", "id:"+ getitem.getId());
				showNotesEditer(getitem.getId());
				
			}
		});
		
		// Must run after the adapter is set, because it reads the adapter's count to show or hide
		// the placeholder.
		setInitialDisplay();
		
		sendGoogleAnalytics();
		
	}
	
	private void sendGoogleAnalytics(){
		
		YubiApplication app = (YubiApplication) getActivity().getApplication();
		app.sendGoogleAnalytics(getString(R.string.ga_screen_note));
				
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo	info;
		
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return;
		}

		// Remember the long-pressed note for the context menu actions
		if (info != null) {
			select_item = (NotesListTextArrayItem) lv.getItemAtPosition(info.position);
		}

		if (select_item != null) {
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.notes_list_context_menu, menu);
		menu.setHeaderTitle(select_item.getTitle());
		
		select_id = select_item.getId() ;
		
		}
		
		return;
		
    }

    @Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo	info;
		
	    try {
	    	info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	    	Log.e(TAG, "bad menuInfo", e);
	    	return false;
	    }
	    
	    boolean ret;
        // Delete order matters: the database row goes first, using select_id; then the same item
        // leaves the adapter; only then is the placeholder refreshed, so it sees the smaller
        // count. Other menu ids go to the superclass.
        switch (item.getItemId())
        {
            case R.id.notes_context_delete:

            	deleteNote();
            	adapter.remove(select_item);
            	
    			setInitialDisplay();
                ret = true;
                break;
                
            default:
                ret = super.onContextItemSelected(item);
                break;
        }
        
		return ret;
		
	}

    /**
     * Builds a content URI by appending the id to the host activity's intent data, e.g. id 5 adds
     * /5. For ACTION_PICK or ACTION_GET_CONTENT that URI is returned as the activity result;
     * otherwise an ACTION_EDIT intent is started with it.
     */
    protected void setOnListItemClick(ListView l, View v, int position, long id) {

		Uri uri = ContentUris.withAppendedId(getActivity().getIntent().getData(), id);

		String action = getActivity().getIntent().getAction();
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			getActivity().setResult(Activity.RESULT_OK, new Intent().setData(uri));
		} else {
			startActivity(new Intent(Intent.ACTION_EDIT, uri));
		}
    }

	@Override
	public void actionMenuNotesEdit() {		
        // The new note row is created first so the editor gets a real id; this transaction
        // replaces the list without adding to the back stack.
        int newid;
		YubiDbManager db=null;

		try {
			db = new YubiDbManager(getActivity());
			newid = db.setInsertNotes();
		} finally {
			db.close();
		}
		
 	    Fragment fragment = new NoteEditorFragment();
 	    Bundle args = new Bundle();	
 	    args.putString("mode", MODE_INSERT);
 	    args.putInt("id",newid);
 	    fragment.setArguments(args);


 	    FragmentManager fragmentManager = getFragmentManager();
 	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
 	    fragmentTransaction.replace(R.id.content_frame, fragment);

 	    fragmentTransaction.commit();
 	    

	}

	/**
	 * The list screen ignores the return, delete and Twitter callbacks of the shared action-bar
	 * interface.
	 */
	@Override
	public void actionMenuNotesReturn() {
		
	}

	@Override
	public void actionMenuNotesDelete() {
		
	}

	@Override
	public void actionMenuNotesTwitter() {
		
	}

	/**
	 * Opens the editor for an existing note; adding the transaction to the back stack lets Back
	 * return to this list.
	 */
	public void showNotesEditer(int id){
		
 	    Fragment fragment = new NoteEditorFragment();
 	    Bundle args = new Bundle();	
 	    args.putString("mode", MODE_EDIT);
 	    args.putInt("id",id);
 	    fragment.setArguments(args);
 	    
 	    
 	    FragmentManager fragmentManager = getFragmentManager();
 	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
 	    fragmentTransaction.replace(R.id.content_frame, fragment);
 	   
 		fragmentTransaction.addToBackStack(null);
 	    fragmentTransaction.commit();
		
	}
	
	/**
	 * The initial_display view is shown only when the adapter has no rows, e.g. after the last
	 * note is deleted.
	 */
	public void setInitialDisplay(){
		
    	TextView initial_display_text = (TextView) getActivity().findViewById(R.id.initial_display);
		if (adapter.getCount() > 0) {

			initial_display_text.setVisibility(View.GONE);
		} else {
			initial_display_text.setVisibility(View.VISIBLE);
		}

	}
	
	private final void deleteNote() {
		
		YubiDbManager db=null;

		try {
			db = new YubiDbManager(getActivity());
			db.setDeleteNoteById(select_id);
		} finally {
			db.close();
		}	
				
	}
	
    protected void removeItem(String selectedItem) {
    	adapter.remove(0);
    }
    
    @Override
    public void onResume() {
    	super.onResume();

        // Sets the activity title from MainActivity's menu title array at the memo menu index.
        String[] mMenuTitles = ((MainActivity)getActivity()).getMenuTitles();
		((MainActivity)getActivity()).setTitle(mMenuTitles[MENU_INDEX]);
	
		String[] item_list = { "menu_notes_edit"};
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);
    	
    }
    
}
