/*
 * Shows the class schedule list, scrolls once to the first available class after data loads, and
 * offers a staff filter through a popup menu and a multi-choice dialog. When the filter button is
 * shown, the day's class instructors are fetched and cached in allStaff, and the user's picks go
 * into selectedStaff and on to the adapter's staff filter. filterKey remembers the gym whose
 * filters are active, so that a gym change clears them. allStaff is carried across through the
 * saveState and restoreState map, and selectedStaff is written to the saved-instance Bundle.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request2.GetStaffRequest;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.views.adapters.ClassScheduleAdapter;
import com.weldaza.fma.views.enrollments.list.FavoriteClassLoader;
import com.weldaza.fma.views.enrollments.list.SessionLoader;
import com.weldaza.fma.views.dialogs.MultiChoiceDialogFragment;
import com.galrelor.connect.utils.StaffConverter;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.Staff;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleClassesFragment2 extends AbstractScheduleFragment<FavoriteClassLoader> implements RetainedStateFragment.ScheduleFilterCallbacks {
	private ArrayList<Staff> allStaff;

	private ArrayList<Staff> selectedStaff;

	private GetStaffRequest staffRequest;

	private String filterKey;

	/**
	 * Guards the one-time scroll in onDataLoaded. createPresenter resets it, so each new loader
	 * scrolls once more.
	 */
	private boolean scrolledToSelection = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("ScheduleClasses.SAVED_SELECTED_STAFF", selectedStaff);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDataLoaded(SessionLoader<?> loader, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> data) {
		super.onDataLoaded(loader, data);
		if (!scrolledToSelection) {
			scrolledToSelection = true;
			final int position = ((ClassScheduleAdapter) data).findFirstAvailableIndex();
			if (getView() != null) {
				// Posting delays the scroll until the view has handled its pending work. The
				// checks are repeated inside because the view or layout manager may be gone by the
				// time it runs.
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null) {
							getRecyclerView().getLayoutManager().scrollToPosition(position);
						}
					}
				});
			}
		}
	}

	@Override
	protected void createPresenter() {
		scrolledToSelection = false;
		setCalendarButtonVisible(true);
		setPresenter(new FavoriteClassLoader(getActivity(), getDataSource(), mboTab));
	}

	@Override
	protected boolean canLoadMore() {
		// Paging is offered only while the presenter is not in retry mode, and loading more
		// reloads the whole schedule.
		return !presenter().isRetryEnabled();
	}

	@Override
	protected void onLoadMore() {
		reloadSchedule();
	}

	@Override
	protected void updateFilterVisibility(boolean isReloadData) {
		// Filters from a previously selected gym no longer apply
		if ( (filterKey != null && !filterKey.equals(getDataSource().getGymId())) && getListAdapter() != null) {
			((ClassScheduleAdapter) getListAdapter()).clearFilters();
		}

		// Recorded after the comparison above, so the next call can spot a switch: a key of "A"
		// with a current gym of "B" clears the filters, and the key then becomes "B".
		filterKey = getDataSource().getGymId();

		// When the filter is hidden by gym settings or for guests, staff are not loaded at all.
		if (getDataSource().getGymInfo().getSettings().getHideScheduleFilter() || getDataSource().isGuest()) {
			filterButton.setVisibility(View.GONE);
		} else {
			loadStaff(isReloadData);
			filterButton.setVisibility(View.VISIBLE);
			filterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popupMenu = new PopupMenu(getContext(), v);
					popupMenu.getMenu().add(Menu.NONE, R.string.filter_staff_title, Menu.FIRST, R.string.filter_staff_title);

					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.string.filter_staff_title:
								// The dialog gets the cached staff and the current selection, and
								// the chosen items come back through staffSelectionListener.
								MultiChoiceDialogFragment.<Staff>
										newInstance(getString(R.string.select_staff),
											allStaff,
											selectedStaff,
											2,
											staffSelectionListener).show(getFragmentManager(), null);
								break;
							}
							return false;
						}
					});
					popupMenu.show();
				}
			});
		}
	}

	private void loadStaff(boolean isReloadData) {
		// Cancelling the pending request keeps an older response from overwriting the lists after
		// a newer request starts.
		if (staffRequest != null) {
			staffRequest.cancel();
		}

		// A fetch happens only on a forced reload or when no staff are cached; otherwise the
		// cached list is reused.
		if (isReloadData || allStaff == null || allStaff.isEmpty()) {
			Calendar currentCal = Calendar.getInstance();
			// Clearing the time asks for today's staff from midnight, limited to the
			// "ClassInstructor" role.
			CalendarUtils.clearTime(currentCal);
			Date currentDate = currentCal.getTime();
			staffRequest = new GetStaffRequest(currentDate, new String[] { "ClassInstructor" },
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the lists are emptied rather than left stale, and nulling
							// the field marks that no request is pending.
							if (allStaff != null) {
								allStaff.clear();
							}

							if (selectedStaff != null) {
								selectedStaff.clear();
							}

							staffRequest = null;
						}
					},
					new Response.Listener<GetStaffResponse>() {

						@Override
						public void onResponse(GetStaffResponse response) {

							staffRequest = null;

							if (allStaff == null) {
								allStaff = new ArrayList<>();
							} else {
								allStaff.clear();
							}

							// Any response drops the old selection, because it may name staff who
							// are no longer listed.
							if (selectedStaff != null) {
								selectedStaff.clear();
							}

							// An unsuccessful response leaves allStaff empty, so the next
							// loadStaff call fetches again.
							if (response.isSuccess()) {
								for (com.weldaza.fma.model.Staff staff : response.getStaffMembers()) {
									allStaff.add(StaffConverter.convert(staff));
								}
							}
						}
					});
			staffRequest.execute();
		}
	}

	private MultiChoiceDialogFragment.SelectionListener<Staff> staffSelectionListener = new MultiChoiceDialogFragment.SelectionListener<Staff>() {
		@Override
		public void onItemsSelected(List<Staff> items) {
			// The dialog result is copied, and the adapter is assumed to be a ClassScheduleAdapter
			// when the filter is applied.
			selectedStaff = new ArrayList<>(items);
			((ClassScheduleAdapter) getListAdapter()).setStaffFilter(selectedStaff);
		}
	};

	@Override
	public void onItemSelected(Object item) {
		super.onItemSelected(item);
		// Only Enrollment items are logged; the instanceof test is already false for null.
		if (item != null && item instanceof Enrollment) {
			Enrollment enrollment = (Enrollment)item;
			AnalyticsTracker.getInstance().logAmplitudeEvent("(Schedule) | Tapped Segment", new Object[] {
					"Program type", "Single day enrollment",
					"Class instance ID", enrollment.getId(),
					"Class type ID", enrollment.getClassTypeId(),
					"Class description ID", enrollment.getClassDescriptionId(),
					"Class status", enrollment.getStatusEnum()
			});
		}
	}

	@Override
	public Map<String, Object> saveState() {

		Map<String, Object> map = new ArrayMap<>();

		// The value stored here can be null if staff were never loaded, and restoreState reads it
		// back with an unchecked cast.
		map.put("ScheduleClasses.SAVED_ALL_STAFF", allStaff);

		return map;
	}

	@Override
	public void restoreState(@NonNull Map<String, Object> state) {
		allStaff = (ArrayList<Staff>) state.get("ScheduleClasses.SAVED_ALL_STAFF");
	}
}
