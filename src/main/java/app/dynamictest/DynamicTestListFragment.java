/*
 * Shows a list of test series in a RecyclerView and responds to the adapter's click callbacks. The
 * list comes from the arguments bundle written by newInstance and read in onActivityCreated, or
 * later from showTestList; a null or empty list shows the empty view instead. Purchase and title
 * clicks open DynamicTestListActivity directly. A sample click first calls the assign-sample-test
 * service and keeps the series code and name in fields until onJobFinished opens the same screen.
 * A buy click requests an auth token, then opens a store URL in WebViewActivity.
 */
package app.dynamictest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;

import data.ApiManager;
import app.api.Job;
import app.api.JobListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import listener.PaperClickListener;

import lorritra.WebViewActivity;

import res.BoolRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.adapter.PaperAdapter;

import app.testseries.SeriesItem;

import app.parse.ResponseParser;

/**
 * Shows the list of dynamic test series. Selecting a sample test assigns it
 * on the server before the test list is opened.
 */
public class DynamicTestListFragment extends Fragment implements PaperClickListener, JobListener {
    /**
     * Bundle key that newInstance writes and onActivityCreated reads, so both must use this same
     * constant.
     */
    private static final String EXTRA_TEST_LIST = "test_list";

    ResponseParser presenter;
    /**
     * Set by onSamplePaperClick, then read and cleared in onJobFinished. A second sample click
     * before the first reply arrives overwrites both values.
     */
    String pendingProductCode;
    String pendingTestSeriesName;
    /**
     * Null until onCreateView runs initViews, so any method that touches these views must run
     * after the view is created.
     */
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * A new adapter is built on every list load, replacing the previous one.
     */
    PaperAdapter adapter;


    @Override
    public void onBuyClick(Object item, int position) {
        // The item must be a SeriesItem, otherwise the cast throws ClassCastException.
        openOnlineStore((SeriesItem) item);
    }

    @Override
    public void onPurchaseClick(Object item, int position) {
        SeriesItem seriesItem = (SeriesItem) item;
        // The extras are the series product code, its name and type "P", the same three extras
        // that onTitleClick and onJobFinished send.
        Intent intent = new Intent(getActivity(), DynamicTestListActivity.class);
        intent.putExtra("productCode", seriesItem.getProductCode());
        intent.putExtra("testSeriesName", seriesItem.getTestSeriesName());
        intent.putExtra("type", "P");
        startActivity(intent);
    }

    @Override
    public void onSamplePaperClick(Object item) {
        // Offline, no request is sent and only a toast is shown.
        if (AppUtils.isNetworkConnected(getActivity())) {
            SeriesItem seriesItem = (SeriesItem)item;
            pendingProductCode = seriesItem.getProductCode();
            pendingTestSeriesName = seriesItem.getTestSeriesName();

            // The progress dialog shown here stays up until one of the job callbacks dismisses it.
            String message = getResources().getString(StringRes.loading);
            AppUtils.showProgressDialog(message, getActivity());
            // This fragment is the listener, so the result arrives in onJobFailed or
            // onJobFinished below.
            ApiManager.getInstance(getActivity()).getService().assignSampleTest(
                    AppUtils.getUserCode(getActivity()),
                    seriesItem.getProductCode(),
                    ApiEndpoint.DYNAMIC_ASSIGN_SAMPLE_TEST,
                    this);
        }
        else {
            String message = getResources().getString(StringRes.noInternet);
            AppUtils.showToast(getActivity(), message, 1, Gravity.CENTER);
        }
    }

    /**
     * Same launch as onPurchaseClick: the series list in type "P".
     */
    @Override
    public void onTitleClick(Object item, int position) {
        SeriesItem seriesItem = (SeriesItem) item;
        Intent intent = new Intent(getActivity(), DynamicTestListActivity.class);
        intent.putExtra("productCode", seriesItem.getProductCode());
        intent.putExtra("testSeriesName", seriesItem.getTestSeriesName());
        intent.putExtra("type", "P");
        startActivity(intent);
    }

    @Override
    public void onSampleReportClick(Object item) {
        // The clicked item is not read, so every series opens the same info page, whose URL and
        // header text come from string resources, with back navigation enabled.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", getResources().getString(StringRes.infoUrl));
        intent.putExtra("isbackEnabled", true);
        intent.putExtra("statusbartype", "D");
        intent.putExtra("showLoader", true);
        intent.putExtra("showHeader", getResources().getString(StringRes.infoHeader));
        startActivity(intent);
    }

    @Override
    public void onJobFailed(Job job) {
        // Hides the progress from the pending request and shows the job message as a toast.
        AppUtils.dismissProgressDialog();
        String message = job.getMessage();
        AppUtils.showToast(getActivity(), message, 0, Gravity.CENTER);
    }

    @Override
    public void onJobFinished(Job job) {
        ApiEndpoint source = job.getSource();

        // Only the assign-sample-test reply is handled; replies from any other source return
        // without doing anything.
        switch (source) {
            case DYNAMIC_ASSIGN_SAMPLE_TEST: {
                // The dialog is dismissed before the isAdded check, so it also closes when the
                // fragment has already left its activity.
                AppUtils.dismissProgressDialog();
                // Once detached, getActivity() would be null and startActivity could not run, so
                // the launch is skipped.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), DynamicTestListActivity.class);
                intent.putExtra("productCode", pendingProductCode);
                intent.putExtra("testSeriesName", pendingTestSeriesName);
                intent.putExtra("type", "P");
                startActivity(intent);

                // Cleared after use so a later reply cannot reuse stale values. The case then
                // falls through into default, which only returns.
                pendingProductCode = null;
                pendingTestSeriesName = null;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so recyclerView and emptyView are already set by initViews
        // here.
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {

            // Unchecked cast of the list stored by newInstance. Missing arguments leave both views
            // in their layout state.
            @SuppressWarnings("unchecked")
            List<SeriesItem> list =
                    (List<SeriesItem>) args.getSerializable(EXTRA_TEST_LIST);

            if (list != null && list.size() > 0) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // The fragment passes itself as the adapter's click listener, which routes row
                // clicks to the PaperClickListener methods above.
                adapter = new PaperAdapter(getActivity(), this);
                adapter.setItems(list);
                adapter.refresh();
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutRes.fragmentDynamicTestList,
                container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static DynamicTestListFragment newInstance(List<SeriesItem> testList) {
        DynamicTestListFragment fragment = new DynamicTestListFragment();
        Bundle args = new Bundle();
        // The cast requires a Serializable list implementation such as ArrayList; any other
        // implementation throws ClassCastException, while null passes the cast.
        args.putSerializable(EXTRA_TEST_LIST, (Serializable) testList);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {

        presenter = new ResponseParser();

        // A vertical LinearLayoutManager is set before any adapter is attached.
        recyclerView = (RecyclerView) view.findViewById(IdRes.recyclerView);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        
        emptyView = (TextView) view.findViewById(IdRes.emptyView);
    }

    private void openOnlineStore(SeriesItem item) {
        // Stored credentials default to empty strings and are sent as they are to the token
        // request.
        if (AppUtils.isNetworkConnected(getActivity())) {

            String userName = PrefsUtils.getString2("pref_key_user_name", "", getActivity());
            String password = PrefsUtils.getString2("pref_key_user_password", "", getActivity());

            String message = getResources().getString(StringRes.loading);
            AppUtils.showProgressDialog(message, getActivity());
            // a fresh token is generated before the store page is opened
            ApiManager.getInstance(getActivity())
                    .getService()
                    .requestAuthToken(
                            userName,
                            password,
                            ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION,
                            new JobListener() {
                                @Override
                                public void onJobFailed(Job job) {
                                    AppUtils.dismissProgressDialog();
                                    // A toast is shown only when the job and its message are
                                    // non-null and non-empty.
                                    if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
                                        AppUtils.showToast(getActivity(), job.getMessage(), 0, Gravity.CENTER);
                                    }
                                }

                                @Override
                                public void onJobFinished(Job job) {
                                    AppUtils.dismissProgressDialog();
                                    // No store page is opened if the fragment has left its
                                    // activity by the time the token arrives.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    HashMap<String ,Object> data = new HashMap<>();
                                    data.put("Action_performed", "online_store_dynamic_test");
                                    // Logs a General_Action analytics event with the action name
                                    // before the store page opens.
                                    AppUtils.sendCleverTapEvent(getActivity(), data, "General_Action");

                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    String token = PrefsUtils.getString2("pref_key_user_token", "", getActivity());
                                    // A format saved in preferences takes precedence, and the
                                    // string resource is used only when none is stored.
                                    String urlFormat = PrefsUtils.getString2(
                                            "pref_store_url_dynamic_test",
                                            getResources().getString(StringRes.storeUrlDynamicTest),
                                            getActivity());
                                    // The format is filled with store id, product code and token
                                    // in that order; for example, a format "s/%s/%s/%s" with store
                                    // id 7, code AB and token t1 gives "s/7/AB/t1".
                                    String url = String.format(urlFormat, item.getStoreId(), item.getProductCode(), token);
                                    intent.putExtra("url", url);
                                    intent.putExtra("isbackEnabled", false);
                                    intent.putExtra("statusbartype", "ST");
                                    intent.putExtra("showLoader", true);
                                    intent.putExtra("showHeader", "");
                                    startActivity(intent);
                                    if (getResources().getBoolean(BoolRes.debug)) {
                                        // In debug builds the same URL is logged with "***" in
                                        // place of the token.
                                        Log.d("StoreUrl", String.format(urlFormat, item.getStoreId(), item.getProductCode(), "***"));
                                    }
                                }
                            });
        }
        else {
            String message = getResources().getString(StringRes.noInternet);
            AppUtils.showToast(getActivity(), message, 1, Gravity.CENTER);
        }
    }

    public void showTestList(ArrayList<SeriesItem> list) {
        // The guard lets callers invoke this at any time; nothing happens while the fragment is
        // not attached to an activity.
        if (getActivity() != null && isAdded()) {
            if (list != null && list.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                adapter = new PaperAdapter(getActivity(), this);
                adapter.setItems(list);
                adapter.refresh();
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
