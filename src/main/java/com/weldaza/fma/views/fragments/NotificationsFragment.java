/*
 * Shows the push messages for the current gym as a list that loads in pages. Each load first gets
 * the Firebase instance token, then sends GetAndroidMessagesRequest with the gym id, that token
 * and pageIndex. The response either creates the adapter or appends to it. A full reload runs on
 * resume and on swipe, and scrolling past 70% of the list fetches the next page while fewer rows
 * are shown than the server total. The fields pageIndex, loading and totalMessages are shared by
 * the scroll listener and the callbacks, and onPause resets them.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.network.request.GetAndroidMessagesRequest;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.NotificationRegistrar;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.GcmMessageAdapter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class NotificationsFragment extends BaseListFragment {

  protected SwipeRefreshLayout refreshLayout;
  private GetAndroidMessagesRequest messagesRequest;
  /**
   * True only while a scroll-triggered page load is in flight; it stops repeat page requests and
   * stops the loading dialog from appearing for page loads.
   */
  private boolean loading;
  private int pageIndex;
  /**
   * Total message count from the last response; it is compared with the list size to decide
   * whether more pages exist.
   */
  private int totalMessages = 0;

  private GymSessionManager session;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    session = getApp().getCredentialsManager();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_notifications, container, false);

    Contact contact = null;
    // Both null checks let the title stay unchanged when no gym info is loaded yet.
    if (session != null && session.getGymInfo() != null) {
      contact = session.getGymInfo().getContact();
    }

    if (contact != null) {
      getActivity().setTitle(contact.getTitle());
    }


    setupViews(v);

    TextView textView = v.findViewById(android.R.id.empty);
    // Gives the empty-list view a large icon above its text.
    textView.setCompoundDrawablesWithIntrinsicBounds(null,
        new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.menuPrimaryText).sizeDp(150), null, null);

    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Always reloads from page 0, since onPause has already dropped the adapter.
    loadMessages(true);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

  }

  @Override
  public void onPause() {
    super.onPause();
    // The in-flight request is cancelled and state is reset, so the next onResume starts clean
    // from page 0.
    if (messagesRequest != null) {
      messagesRequest.cancel();
      messagesRequest = null;
    }
    refreshLayout.setRefreshing(false);
    getDialogHelper().dismissProgressDialog();
    this.setListAdapter(null);
    pageIndex = 0;
    totalMessages = 0;
  }

  private void setupViews(View v) {
    refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
    refreshLayout.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground,
        R.color.neutralAction, R.color.contactAction);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadMessages(true);
      }
    });

    ListView listView = (ListView) v.findViewById(android.R.id.list);
    final View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_loading, listView, false);
    listView.addFooterView(footerView, null, false);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // Example: with 20 rows the threshold is (int)(20 * 0.7) = 14, so once firstVisibleItem +
        // visibleItemCount reaches 14, and no swipe refresh or page load is running, the next page
        // is considered.
        if (firstVisibleItem + visibleItemCount >= (int) (totalItemCount * 0.7) && totalItemCount > 0 && !refreshLayout.isRefreshing() && !loading) {
          // More pages exist only while the rows shown are fewer than the server total; otherwise
          // the loading footer is hidden.
          if (totalItemCount < totalMessages) {
            footerView.setVisibility(View.VISIBLE);
            loading = true;
            loadNextPage();
          } else {
            footerView.setVisibility(View.GONE);
          }
        } else {
          footerView.setVisibility(View.GONE);
        }
      }
    });
  }

  protected void loadNextPage() {
    // The page index is advanced before the request, so fetchMessages sends the new page.
    pageIndex++;
    loadMessages(false);
  }

  protected void loadMessages(boolean reset) {
    // A reset drops the adapter, so the response builds a fresh one instead of appending.
    if (reset) {
      this.setListAdapter(null);
      pageIndex = 0;
    }

    // The dialog is shown only for a plain reload; a swipe shows its own spinner, and a page load
    // shows the footer.
    if (!refreshLayout.isRefreshing() && !loading) {
      getDialogHelper().showLoadingDialog();
    }

    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(task -> {
      String token = task.getToken();

      fetchMessages(token);

    }).addOnFailureListener(e -> {
      loading = false;
      getDialogHelper().dismissProgressDialog();
      refreshLayout.setRefreshing(false);
    });

  }


  private void fetchMessages(String token) {
    String id = session.getGymId();
    messagesRequest = new GetAndroidMessagesRequest(id, token, pageIndex, new Response.Listener<GetAndroidMessagesResponse>() {
      @Override
      public void onResponse(GetAndroidMessagesResponse response) {
        if (getActivity() != null) {
          NotificationRegistrar.cancelNotification(getActivity());
        }

        NotificationRegistrar.setNotificationBubble(false);

        loading = false;
        // Updated on every page, so the scroll check uses the latest server count.
        totalMessages = response.getTotal();

        // No adapter means a first page or a reset; otherwise the messages are added to the end of
        // the existing list.
        if (getListAdapter() == null) {
          setListAdapter(new GcmMessageAdapter(getActivity(), response.getMessages()));
        } else {
          ((GcmMessageAdapter)getListAdapter()).addAll(response.getMessages());
        }

        getDialogHelper().dismissProgressDialog();

        // The casts require the host activity to be a MainNavigationActivity.
        if (getActivity() != null) {
          ((MainNavigationActivity) getActivity()).refreshMenu();
          ((MainNavigationActivity) getActivity()).updateHomeIcon();
        }

        refreshLayout.setRefreshing(false);

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Clearing loading lets a later scroll retry the same page, because pageIndex has already
        // been advanced.
        loading = false;
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(error);
        refreshLayout.setRefreshing(false);
      }
    });

    messagesRequest.enqueue();

  }
}
