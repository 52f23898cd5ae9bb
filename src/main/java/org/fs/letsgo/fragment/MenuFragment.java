package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.adapter.MenuAdapter;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.OnMenuOutterSelectedListener;
import org.fs.letsgo.model.ApplicationConstants;
import org.fs.letsgo.model.MenuItem;

/**
 * The sliding menu's list. A tap reports its item to the selected listener with true, so the host
 * switches the content. performSelect selects a row from outside the menu.
 */
public class MenuFragment extends BaseFragment {

	/** Not a screen: the host shows the share dialog on top for it. */
	private static final String MENU_TITLE_INVITE = "invite people";

	private ListView listView;
	private List<MenuItem> menuItems;

	private OnMenuLoadedListener menuLoadedListener;
	private OnMenuItemSelectedListener menuItemSelectedListener;
	private OnMenuOutterSelectedListener menuItemOuterSelectedListener;

	public void setMenuLoadedListener(OnMenuLoadedListener listener) {
		this.menuLoadedListener = listener;
	}

	public void setMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
		this.menuItemSelectedListener = listener;
	}

	public void setMenuItemOuterSelectedListener(OnMenuOutterSelectedListener listener) {
		this.menuItemOuterSelectedListener = listener;
	}

	/**
	 * Rows in this order; callers select by index (0 creates a post, 2 invites people). No icons
	 * (id 0) and no counts.
	 */
	private List<MenuItem> getMenuItems() {
		List<MenuItem> items = new ArrayList<MenuItem>();
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_POST, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_POSTS_NEARBY, 0));
		items.add(new MenuItem(MENU_TITLE_INVITE, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_USERS_NEARBY, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_POSTS_MAP, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_MESSAGES, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_NOTIFICATIONS, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_INVITATIONS, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_MYPOSTS, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_PROFILE, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_APP_SETTINGS, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_HELP, 0));
		items.add(new MenuItem(ApplicationConstants.MENU_TITLE_TEST, 0));
		return items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		menuItems = getMenuItems();
		listView.setAdapter(new MenuAdapter(getActivity(), menuItems));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (menuItemSelectedListener != null) {
					menuItemSelectedListener.onSelected(menuItems.get(position), true);
				}
			}
		});
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Posted, since the host answers by replacing fragments, which it cannot do while this
		// fragment is still being added.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (menuLoadedListener != null && isFragmentReady()) {
					menuLoadedListener.onLoaded();
				}
			}
		});
	}

	/**
	 * Selects the row at position from outside the menu, while the menu is closed. A screen goes
	 * to the outer listener, which switches the content without toggling the menu; "invite
	 * people" opens no screen, so it goes to the selected listener like a tap.
	 */
	public void performSelect(int position) {
		MenuItem item = menuItems.get(position);
		if (MENU_TITLE_INVITE.equalsIgnoreCase(item.getName())) {
			if (menuItemSelectedListener != null) {
				menuItemSelectedListener.onSelected(item, true);
			}
		} else if (menuItemOuterSelectedListener != null) {
			menuItemOuterSelectedListener.onOutterSelect(item);
		}
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected String getLogTag() {
		return MenuFragment.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	public interface OnMenuLoadedListener {
		void onLoaded();
	}

	public interface OnMenuItemSelectedListener {
		void onSelected(MenuItem item, boolean fromDetailScreen);
	}
}
