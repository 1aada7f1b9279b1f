/*
 * Adapts a ProviderResponse to a ListView. Each DataBean becomes one simple_list_item_1 row
 * showing its provider name, and row ids are simply positions.
 */
package chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import chat.model.ProviderResponse;

/**
 * The schools of the address book, one name a row, in the order of the response.
 */
public class ProviderAdapter extends BaseAdapter {

    private Context mContext;
    private ProviderResponse mProviderResponse;

    public ProviderAdapter(Context context, ProviderResponse providerResponse) {
        this.mContext = context;
        this.mProviderResponse = providerResponse;
    }

    @Override
    public int getCount() {
        // A response without a data list counts as empty, so no row is requested; getItem and
        // getView rely on this and do not check for null.
        return mProviderResponse.getData() == null ? 0 : mProviderResponse.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return mProviderResponse.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the response's order rather than the provider ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its text is always overwritten, so no old name remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(mProviderResponse.getData().get(position).getProviderName());
        return view;
    }
}
