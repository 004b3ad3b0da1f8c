/*
 * Shows a list of banks, lets the user pick one and returns the pick to the calling activity
 * through setResult. onCreate wires the title back button and the list, then fills the shared
 * bankList. The list comes from the "bankList" intent extra when that is present and non-empty;
 * otherwise initData queries the server with the "merchantId" extra. The inner ListAdapter reads
 * bankList directly, so every change to that list is followed by notifyDataSetChanged.
 */
package com.melnetec.plugin.certification.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetec.plugin.certification.model.BankListModel;
import com.melnetec.plugin.certification.model.BankModel;
import com.melnetec.plugin.certification.model.BaseModel;
import com.melnetec.plugin.certification.request.HttpCallback;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.ResourceHelper;
import com.melnetec.plugin.certification.views.UcfTitleView;

import java.util.ArrayList;

/**
 * 选择银行
 */
public class CertificationChooseBankActivity extends BaseActivity {
    private static final String LTAG = CertificationChooseBankActivity.class.getSimpleName();

    Context mContext;
    private UcfTitleView mTitleView;
    private ListView mListView;

    CertificationChooseBankActivity.ListAdapter adapter;

    /**
     * Single list shared by the adapter, the row listener and both results. It is refilled in
     * place with clear then addAll rather than replaced, so the adapter always reads the same
     * object.
     */
    ArrayList<BankModel> bankList = new ArrayList<BankModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the adapter is built, because the ListAdapter constructor and getView
        // both read mContext.
        mContext = this;
        setContentView(ResourceHelper.getLayoutId(mContext, "vp_choose_bank_layout"));

        mTitleView = (UcfTitleView) findViewById(ResourceHelper.getViewId(CertificationChooseBankActivity.this, "title"));
        mTitleView.setLeftButtonVisible(true);
        mTitleView.setTitle(ResourceHelper.getString(CertificationChooseBankActivity.this, "vp_card_list"));
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created while bankList is still empty, so the list shows zero rows until one of the fill
        // paths below runs.
        adapter = new ListAdapter();
        mListView = (ListView) findViewById(ResourceHelper.getViewId(mContext, "listview"));
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                // A pick returns name, code and the whole list under resultCode_selectBank. The
                // caller can send the list back as "bankList" on the next open to skip the server
                // query.
                Intent data = new Intent();
                data.putExtra("bankName", bankList.get(index).bankName);
                data.putExtra("bankCode", bankList.get(index).bankCode);
                data.putParcelableArrayListExtra("bankList", bankList);
                setResult(CertificationFirstPayActivity.resultCode_selectBank, data);
                finish();
            }
        });

        // A null or empty extra falls through to the network query, so passing an empty list never
        // skips the fetch.
        final ArrayList<BankModel> banks = getIntent().getParcelableArrayListExtra("bankList");
        if (banks != null && banks.size() != 0) {
            bankList.clear();
            bankList.addAll(banks);
            // The adapter is already attached to the ListView, so it must be told that the data
            // changed.
            adapter.notifyDataSetChanged();
        } else {
            initData();
        }
    }

    /**
     * Back also returns resultCode_selectBank with the list but without bankName or bankCode, so a
     * result lacking those extras means no bank was picked.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("bankList", bankList);
        setResult(CertificationFirstPayActivity.resultCode_selectBank, data);
        finish();
    }

    /**
     * Builds a query URL such as <baseUrl>/certpay/bank/standardQueryBankList?merchantId=M1 for a
     * merchantId extra of "M1". A missing extra is appended by StringBuffer as the text "null".
     */
    private void initData() {
        final String mMerchantId = getIntent().getStringExtra("merchantId");
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.getBaseUrl()).append("/certpay/bank/standardQueryBankList").append("?");
        sb.append("merchantId=").append(mMerchantId);
        // The dialog opened here is closed in both onModel and onFailure, so it goes away whatever
        // the outcome.
        showProgressDialog();
        postWithoutLoading(sb.toString(), true, new HttpCallback() {
            @Override
            public <T> void onModel(T model) {
                closeProgressDialog();
                BankListModel mBankModel = (BankListModel) model;
                // A null model, like a failure, leaves bankList as it was, which is empty on this
                // path.
                if (mBankModel != null) {

                    bankList.clear();
                    bankList.addAll(mBankModel.bankList);
                    adapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onFailure(BaseModel model) {
                closeProgressDialog();
            }
        },BankListModel.class);
    }

    private void setData() {
        BankModel bankModel = new BankModel();
        bankModel.bankName = "中国工商银行";
        bankModel.bankCode = "icbc";
        bankList.add(bankModel);

        BankModel bankModel1 = new BankModel();
        bankModel1.bankName = "中国建设银行";
        bankModel1.bankCode = "ccb";
        bankList.add(bankModel1);

        BankModel bankModel2 = new BankModel();
        bankModel2.bankName = "中国邮政储蓄银行";
        bankModel2.bankCode = "psbc";
        bankList.add(bankModel2);
    }

    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter() {
            mInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            return bankList.size();
        }

        @Override
        public Object getItem(int position) {
            return bankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(ResourceHelper.getLayoutId(mContext, "vp_choose_bank_item_layout"), null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(ResourceHelper.getViewId(mContext, "im_bank_icon"));
                viewHolder.name = (TextView) convertView.findViewById(ResourceHelper.getViewId(mContext, "tv_bank"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // getBankIconId returns 0 when it finds no icon for the code, and that case falls back
            // to vp_bank_branch_icon. Both branches set the background, so a recycled row never
            // shows the previous bank's icon.
            int resId = CertUtils.getBankIconId(mContext, bankList.get(position).bankCode);
            if (resId != 0) {
                Drawable drawable = mContext.getResources().getDrawable(resId);
                viewHolder.icon.setBackgroundDrawable(drawable);
            } else {
                viewHolder.icon.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceHelper
                        .getDrawableId(mContext, "vp_bank_branch_icon")));
            }

            viewHolder.name.setText(bankList.get(position).bankName);

            return convertView;
        }

        final class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }
}
