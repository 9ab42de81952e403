/*
 * A base fragment that shows a schedule for one chosen day through a presenter of type T, which
 * subclasses build in createPresenter and hand over through setPresenter. onCreate sets the
 * selected date to now and takes the data source from the app, and onCreateView restores the tab
 * and date from arguments or saved state before wiring the action bar buttons. onResume reconnects
 * the presenter to this listener, the activity and any existing adapter, and reloads if the data
 * is stale, while onPause cancels the presenter and detaches it. Date picks, refreshes and reloads
 * all pass through loadSchedule, and results come back to onDataLoaded or onDataError.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.SectionedAdapter;
import com.weldaza.fma.views.sessiontypes.listener.LoaderListener;
import com.weldaza.fma.views.enrollments.list.SessionLoader;
import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class AbstractScheduleFragment<T extends SessionLoader<?>> extends RefreshableListFragment
		implements LoaderListener, SectionedAdapter.SelectionListener {

	/**
	 * Returns false for every section name, so subclasses that need sections must override it.
	 */
	@Override
	public boolean shouldHandleSection(String sectionName) {
		return false;
	}

	public Calendar getSelectedDate() {
		return selectedDate;
	}

	public GymSessionManager getDataSource() {
		return dataSource;
	}

	/**
	 * Read from the ARG_TAB_DATA argument or the saved state, and handed to an existing presenter
	 * through setTab.
	 */
	protected MBOTab mboTab;

	/**
	 * The day the schedule shows; saved in onSaveInstanceState and changed by the calendar dialog
	 * or a reload request.
	 */
	private Calendar selectedDate;

	private GymSessionManager dataSource;

	protected IconTextView filterButton;

	protected IconTextView calendarButton;

	private CalendarDialog calendarDialog;

	/**
	 * Null until setPresenter is called. onPause, loadSchedule and onItemSelected use it without a
	 * null check, so it must be set before they run.
	 */
	private T presenter;

	/**
	 * Forwards each pick from the calendar dialog to the private onDatePicked of this instance.
	 */
	private final CalendarDialog.OnDatePickedListener dateListener = new CalendarDialog.OnDatePickedListener() {
		@Override
		public void onDatePicked(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
			AbstractScheduleFragment.this.onDatePicked(year, monthOfYear, dayOfMonth);
		}
	};

	protected abstract void createPresenter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedDate = Calendar.getInstance();
		dataSource = getApp().getCredentialsManager();
	}

	protected int getLayoutResId() {
		return R.layout.fragment_schedule;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutResId(), container, false);

		Contact contact = null;
		if (dataSource != null && dataSource.getGymInfo() != null) {
			contact = dataSource.getGymInfo().getContact();
		}
		if (contact != null) {
			getActivity().setTitle(contact.getTitle());
		}

		// A reload request resets the date to now and expires the data. Removing the key stops the
		// same arguments from resetting the date again when the view is rebuilt.
		boolean reloadData = false;
		if (getArguments() != null && getArguments().containsKey(ARG_TAB_DATA)) {
			mboTab = (MBOTab) getArguments().getSerializable(ARG_TAB_DATA);

			if (getArguments().containsKey(ARG_RELOAD_DATA)) {
				reloadData = true;
				selectedDate.setTime(new Date());
				expireData();
				getArguments().remove(ARG_RELOAD_DATA);
			}
		}

		if (savedInstanceState != null) {
			// The saved tab is used only when the arguments supplied none.
			if (mboTab == null && savedInstanceState.containsKey(SAVED_MBO_TAB)) {
				mboTab = (MBOTab) savedInstanceState.getSerializable(SAVED_MBO_TAB);
			}

			// An explicit reload request takes precedence over the saved date
			if (!reloadData) {
				if (savedInstanceState.containsKey(SAVED_CALENDAR_DATE)) {
					selectedDate.setTimeInMillis(savedInstanceState.getLong(SAVED_CALENDAR_DATE));
				}
			}
		}

		// The presenter outlives the view, so it is created only once. Each later view passes it
		// the possibly updated tab.
		if (presenter == null) {
			createPresenter();
		} else {
			presenter.setTab(mboTab);
		}

		initNavigation(reloadData);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainNavigationActivity) getActivity()).showActionBarCustomView();
		T presenter = presenter();
		if (presenter != null) {
			presenter.setListener(this);
			presenter.attachContext(getActivity());

			// An adapter from an earlier load is given back, so the presenter fills the list that
			// is already on screen.
			RecyclerView.Adapter adapter = getListAdapter();
			if (adapter != null) {
				presenter.setAdapter(adapter);
			}
		}

		// Reloads only when the data is marked stale, for example after expireData ran in
		// onCreateView.
		if (isDataStale()) {
			loadSchedule(selectedDate.getTime());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVED_MBO_TAB, mboTab);
		outState.putLong(SAVED_CALENDAR_DATE, selectedDate.getTimeInMillis());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MainNavigationActivity) getActivity()).hideActionBarCustomView();
		// Cancelling the load and clearing the listener and context stops callbacks from reaching
		// a paused fragment.
		presenter.cancel();
		getDialogHelper().dismissProgressDialog();
		presenter().setListener(null);
		presenter().attachContext(null);
	}

	@Override
	public void onItemSelected(Object item) {
		T presenter = presenter();
		// When createFragment returns null, the selection does nothing.
		Fragment fragment = presenter.createFragment(item);
		FragmentActivity activity = getActivity();

		if (fragment != null) {
			((MainNavigationActivity)activity).showFragment(fragment);
		}
	}

	@Override
	public void onRefresh() {
		loadSchedule(selectedDate.getTime());
	}

	protected void setCalendarButtonVisible(boolean isVisible) {
		if (calendarButton != null) {
			calendarButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	private void initNavigation(boolean isReloadData) {
		MainNavigationActivity activity = (MainNavigationActivity) getActivity();
		activity.setActionBarCustomViewId(R.layout.schedule_custom_navigation);
		final View ab = activity.getActionBarCustomView();
		calendarButton = (IconTextView) ab.findViewById(R.id.schedule_calendar);
		calendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCalendarDialog().show();
			}
		});

		filterButton = (IconTextView) ab.findViewById(R.id.schedule_filter);
		updateFilterVisibility(isReloadData);
	}

	protected void updateFilterVisibility(boolean isReloadData) {
		filterButton.setVisibility(View.GONE);
	}

	/**
	 * The dialog is built once. Later calls reset it to selectedDate, so it always opens on the
	 * current choice. The month is zero-based, so March is 2, and the same value comes back to
	 * onDatePicked.
	 */
	protected Dialog getCalendarDialog() {
		if (calendarDialog == null) {
			Calendar currentCal = new GregorianCalendar();
			currentCal.setTime(selectedDate.getTime());
			int year = currentCal.get(Calendar.YEAR);
			int month = currentCal.get(Calendar.MONTH);
			int date = currentCal.get(Calendar.DATE);
			calendarDialog = new CalendarDialog(getActivity(), dateListener, year, month, date);
		} else {
			int year = selectedDate.get(Calendar.YEAR);
			int month = selectedDate.get(Calendar.MONTH);
			int date = selectedDate.get(Calendar.DATE);
			calendarDialog.setDate(year, month, date);
		}
		return calendarDialog;
	}

	private void onDatePicked(int year, int month, int day) {
		// Builds midnight of the picked day in the default time zone.
		Calendar newCal = new GregorianCalendar(year, month, day);
		setSelectedDate(newCal.getTime());
	}

	public T presenter() {
		return presenter;
	}

	public void setPresenter(T presenter) {
		this.presenter = presenter;
		presenter.setListener(this);
		presenter.setDate(selectedDate.getTime());
	}

	/**
	 * A null date makes the presenter reload with the date it already has.
	 */
	protected void reloadSchedule() {
		loadSchedule(null);
	}

	protected void loadSchedule(Date selectedDate) {
		// The blocking loading dialog appears only when neither the refresh nor the load-more
		// indicator is already showing.
		if (!isRefreshing() && !isLoadingMore()) {
			getDialogHelper().showLoadingDialog();
		}

		if (selectedDate != null) {
			presenter.setDate(selectedDate);
		}

		presenter.reload();
	}

	protected void setSelectedDate(Date newDate) {
		CalendarUtils.clearTime(selectedDate);
		selectedDate.setTime(newDate);

		loadSchedule(newDate);
	}

	/**
	 * Only the first result installs the adapter and registers this fragment for item selection.
	 * Later results keep the existing adapter. The cast expects loaders to deliver a
	 * SectionedAdapter.
	 */
	@Override
	public void onDataLoaded(SessionLoader<?> loader, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> data) {
		markRefreshed();

		if (getListAdapter() == null) {
			setListAdapter(data);
			((SectionedAdapter) data).setSelectionListener(this);
		}
		updateVisibility();

		getDialogHelper().dismissProgressDialog();
		setLoadingMore(false);
		setRefreshing(false);
	}

	/**
	 * The error text is not shown. The user gets the generic network error dialog, and all loading
	 * indicators are cleared.
	 */
	@Override
	public void onDataError(SessionLoader<?> loader, String text) {
		updateVisibility();
		getDialogHelper().dismissProgressDialog();
		getDialogHelper().showNetworkErrorDialog();

		setLoadingMore(false);
		setRefreshing(false);
	}

	/**
	 * Bundle keys for the saved state and for the arguments this fragment reads.
	 */
	static final String SAVED_MBO_TAB = "ScheduleMainAbstract.SAVED_MBO_TAB";
	static final String SAVED_CALENDAR_DATE = "ScheduleMainAbstract.SAVED_CALENDAR_DATE";
	static final String ARG_TAB_DATA = "ScheduleMainAbstract.ARG_TAB_DATA";
	static final String ARG_RELOAD_DATA = "ScheduleMainAbstract.ARG_RELOAD_DATA";
}
