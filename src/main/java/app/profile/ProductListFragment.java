/*
 * Shows the current user's products as a vertical list, or a text message in place of the list
 * when the user has none. onCreateView inflates the layout and binds the list and the message
 * view. onActivityCreated then attaches a layout manager and adapter and calls loadProducts, so
 * both views must already be bound. loadProducts shows a progress dialog, reads the user's
 * products on a background thread into mProductList, and then, back on the main thread, dismisses
 * the dialog and either shows the message or hands the list to the adapter.
 */
package app.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import data.AppRepository;

import listener.RecyclerItemClickListener;

import xb.ProductAdapter;

import app.model.UserProduct;

import res.LayoutRes;
import res.IdRes;
import res.StringRes;

import app.ui.AppUtils;

public class ProductListFragment extends Fragment implements RecyclerItemClickListener {
    View rootView = null;
    protected RecyclerView recyclerView;
    private ProductAdapter mProductAdapter;
    TextView emptyText;
    /**
     * Filled by the background task and read in onPostExecute; it stays null until the first load
     * completes.
     */
    private ArrayList<UserProduct> mProductList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops setup when the fragment has no host, because the layout manager and adapter below
        // both need getActivity.
        if (getActivity() == null || !isAdded())
            return;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is passed as the click listener, so item clicks arrive in onItemClick.
        mProductAdapter = new ProductAdapter(getActivity(), this, false);
        recyclerView.setAdapter(mProductAdapter);
        loadProducts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment returns the view and the container
        // attaches it.
        rootView = inflater.inflate(LayoutRes.productListLayout, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    private void bindViews() {
        recyclerView = rootView.findViewById(IdRes.productRecycler);
          emptyText = rootView.findViewById(IdRes.emptyProductsText);
    }

    private void loadProducts(){
        // The context is taken once here, so the background thread uses this value and does not
        // call getActivity after the fragment might have detached.
        final Context context = getActivity();
        final String productsTable = getResources().getString(StringRes.productsTable);
        AsyncTask<Void, Void, String> loadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread and stores its result in the field rather than
                // returning it. The returned string is not used by onPostExecute.
                mProductList = AppRepository.getInstance(context).getProducts(productsTable).getProductsForUser(AppUtils.getUserCode(context));
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                AppUtils.dismissProgressDialog();
                // The message replaces the list only for a non-null, zero-size result. A null
                // result takes the else branch and is passed to the adapter as it is.
                if (mProductList != null && mProductList.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mProductAdapter.setProducts(mProductList);
                mProductAdapter.notifyDataSetChanged();
            }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground. The matching dismiss is the first
                // step of onPostExecute.
                AppUtils.showProgressDialog(getResources().getString(StringRes.loadingMessage), getActivity());
            }
        };
        loadTask.execute();
    }
}
