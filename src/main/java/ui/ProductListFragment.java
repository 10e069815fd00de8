/*
 * Shows the signed-in user's products in a vertical list, loaded off the main thread from a local
 * database. onCreateView inflates the layout and looks up the list and empty-state views.
 * onActivityCreated then attaches the layout manager and adapter before it starts the load, so the
 * adapter already exists when results arrive. A background task fills mProductList, and
 * onPostExecute, on the main thread, switches between the empty message and the list. A progress
 * dialog is shown before the query and dismissed after it.
 */
package ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.SubscriptionAdapter;

import listener.ProductClickListener;

import data.ProductRepository;

import listener.RecyclerItemClickListener;

import app.model.UserProduct;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.AppUtils;

public class ProductListFragment extends Fragment implements RecyclerItemClickListener, ProductClickListener {

    protected RecyclerView recyclerView;
    TextView emptyView;
    View rootView = null;
    private SubscriptionAdapter mProductAdapter;
    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
     * each load replaces it.
     */
    private ArrayList<UserProduct> mProductList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_products, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.rv_products);
        emptyView = rootView.findViewById(IdRes.tv_empty);
    }

    private void loadProducts() {
        // The activity and database name are captured on the main thread before the task starts,
        // so the background work does not call back into the fragment for them.
        final FragmentActivity activity = getActivity();
        final String dbName = getResources().getString(StringRes.db_name);
        AsyncTask<Void, Void, String> asyncTaskobj =
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        // The query result is kept in the field rather than returned; the String
                        // result is always empty and onPostExecute ignores it.
                        mProductList = ProductRepository.getInstance(activity)
                                .getDatabase(dbName)
                                .getUserProducts(AppUtils.getUserCode(activity));
                        return "";
                    }

                    @Override
                    protected void onPostExecute(String output) {
                        AppUtils.dismissProgressDialog();
                        // A non-null list with zero items shows the empty message. Any other
                        // result, including null, goes to the adapter.
                        if (mProductList != null && mProductList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            mProductAdapter.setItems(mProductList);
                            mProductAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        AppUtils.showProgressDialog(getResources().getString(StringRes.msg_loading), getActivity());
                    }
                };
        asyncTaskobj.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips setup when the fragment is no longer attached to an activity.
        if (getActivity() == null || !isAdded())
            return;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter must be created here, after bindViews has set recyclerView and before
        // loadProducts runs, because onPostExecute calls setItems on it.
        mProductAdapter = new SubscriptionAdapter(getActivity(), this,false);
        recyclerView.setAdapter(mProductAdapter);
        loadProducts();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onProductClick(Object obj) {

    }
}
