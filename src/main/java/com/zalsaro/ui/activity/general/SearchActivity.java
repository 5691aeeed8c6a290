/*
 * Fetches a list from the url in the intent and shows it, either as a search page or as a single
 * or multiple selection page. Each response rebuilds dataList and the parallel selectResults. Each
 * row then does one of three things: it drills into another list in place (its url is pushed onto
 * urlHistory), it starts an action and closes, or it is picked. Picks go back to the caller
 * through finishWithResult. One urlHelper is changed by search, drill-down and onBack, and every
 * loadData request uses it.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.adapter.EmptyDataAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CommonSearchView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索page，也是单选，多选page
 *
 */
public class SearchActivity extends CommonActivity implements HttpHelper.HttpListener {
    private CommonSearchView searchView;
    private TextView summaryView;
    private ListView resultList;
    /**
     * Stack of page urls, starting with the launch url. Drilling into a row pushes its action_url
     * and onBack pops it, so the last entry is the page being shown.
     */
    private List<String> urlHistory;
    private TextView suggestView;
    private Button confirmButton;


    // 列表数据
    private List<JsonObject> dataList = new ArrayList<>();
    private List<SelectResult> selectResults;
    /**
     * Picks made on the current page, handed back by finishWithResult. showResults replaces this
     * with an empty list on every response, so picks do not survive a search, drill-down or back
     * step.
     */
    private ArrayList<SelectResult> selectedResults;

    private boolean isSingle;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadData(false);
        }
    };

    private UrlHelper urlHelper;
    /**
     * The "type" intent extra, 0 when absent. It is sent as a query parameter on the root page
     * only, and onBack adds it again on return to the root.
     */
    private int type;

    /**
     * Hands the picks to the caller under the "selectResult" key with RESULT_OK. In single mode
     * the list holds exactly the tapped item.
     */
    public void finishWithResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectResult", selectedResults);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public void onSuccess(JsonObject jsonObject, int requestCode) {
        showResults(jsonObject);
    }

    @Override
    public boolean onFailure(int requestCode) {

        hideLoading();
        return false;
    }

    @Override
    public boolean onResult(JsonObject jsonObject, int requestCode, boolean success) {
        return false;
    }

    @Override
    public void showResults(JsonObject json) {
        // A null or empty response returns early, leaving the current list, summary and hint as
        // they were.
        if (json == null || json.length() == 0) {
            return;
        }
        String summary = json.get("summary");
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }

        String hint = json.get("hint");
        // The hint from the response replaces the one passed in the intent.
        searchView.setHint(hint);

        // Picks are reset first. Then one SelectResult is built per item from uid, name, value1
        // and value2, at the same index as its JsonObject in dataList.
        selectedResults = new ArrayList<>();
        dataList = json.getList();
        selectResults = new ArrayList<>();
        for (JsonObject item : dataList) {
            String uid = item.get("uid");
            String name = item.get("name");
            String value1 = item.get("value1");
            String value2 = item.get("value2");
            SelectResult selectResult = new SelectResult(uid, name, value1);
            selectResult.setValue2(value2);
            selectResults.add(selectResult);
        }
        // An empty result list shows EmptyDataAdapter with the empty-search message instead of
        // rows.
        if (dataList.size() == 0) {
            resultList.setAdapter(new EmptyDataAdapter(this, R.string.empty_search_message));
        } else {
            SearchAdapter adapter = new SearchAdapter();
            resultList.setAdapter(adapter);
        }
    }

    @Override
    public void loadData(boolean isLoading) {
        // Every response resets the picks, so each load shows the suggestion link and hides the
        // confirm button before the request goes out. The reply reaches showResults through
        // onSuccess.
        suggestView.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        super.loadData(isLoading);
        HttpHelper helper = new HttpHelper(this);
        helper.request(urlHelper, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_view;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchView = (CommonSearchView) findViewById(R.id.search);
        summaryView = (TextView) findViewById(R.id.summary);
        resultList = (ListView) findViewById(R.id.result);
        type = getIntent().getIntExtra("type", 0);
        // Multiple selection is the default when "isSingle" is absent.
        isSingle = getIntent().getBooleanExtra("isSingle", false);

        searchView.setOnSearchListener(new CommonSearchView.OnSearchListener() {
            @Override
            public void onSearch(String key) {
                // Search reuses the current urlHelper, so the keyword is added to whichever page
                // is showing, and then the list reloads.
                urlHelper.addParam("keyword", key);
                loadData(true);
            }
        });
        String hint = getIntent().getStringExtra("hint");
        searchView.setHint(hint);

        String url = getIntent().getStringExtra("url");
        // Without a url there is nothing to fetch, and the page closes. confirmButton and
        // suggestView are looked up only in this else branch, before the first loadData, which
        // uses both of them.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            confirmButton = (Button) findViewById(R.id.bt_confirm);
            suggestView = (TextView) findViewById(R.id.suggest);
            suggestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SuggestionActivity.class);
                    startActivity(intent);
                }
            });
            urlHelper = new UrlHelper(url);
            urlHelper.addParam("type", type);
            urlHistory = new ArrayList<>();
            urlHistory.add(url);
            loadData(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBack() {
        // Example: with history [root, page2], back removes page2 and points urlHelper at root.
        // Because only root remains, it also adds "type" again, since drilling down cleared all
        // parameters. With only root left in history, the normal back handling runs.
        if (urlHistory != null && urlHistory.size() > 1) {
            urlHistory.remove(urlHistory.size() - 1);
            urlHelper.setUrl(urlHistory.get(urlHistory.size() - 1));
            if (urlHistory.size() == 1) {
                urlHelper.addParam("type", type);
            }
            loadData(true);
        } else {
            super.onBack();
        }
    }

    /**
     * 真正的数据填充adapter
     */
    public class SearchAdapter extends BaseAdapter {

        public JsonObject getItemAt(int pos) {
            return dataList.get(pos);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup root) {
            // Each call inflates a new row and ignores convertView, so the listeners below are
            // bound fresh to this position's objects every time.
            View layout = getInflater().inflate(R.layout.list_line_search, root, false);
            TextView name = (TextView) layout.findViewById(R.id.name);
            LinearLayout llValues = (LinearLayout) layout.findViewById(R.id.ll_values);
            TextView value1 = (TextView) layout.findViewById(R.id.value1);
            TextView value2 = (TextView) layout.findViewById(R.id.value2);
            final ImageView checkBox = (ImageView) layout.findViewById(R.id.checkbox);

            final SelectResult result = selectResults.get(position);
            final JsonObject obj = dataList.get(position);

            final String itemName = result.getName();
            final String itemUid = result.getUid();
            // The selected flag is kept on the SelectResult, so it survives rebuilding the row for
            // as long as the page's list is kept.
            final boolean selected = Utils.isTrue(result.getSelected());

            name.setText(itemName);
            final String value1str = result.getValue1();
            final String value2str = result.getValue2();
            // Each value line is made visible only when it has text. When both values are empty,
            // the whole values block is hidden.
            if (!TextUtils.isEmpty(value1str)) {
                value1.setVisibility(View.VISIBLE);
                value1.setText(value1str);
            }
            if (!TextUtils.isEmpty(value2str)) {
                value2.setVisibility(View.VISIBLE);
                value2.setText(value2str);
            }
            if (TextUtils.isEmpty(value1str) && TextUtils.isEmpty(value2str)) {
                llValues.setVisibility(View.GONE);
            }

            // Rows with an action_url navigate instead of being picked, so their checkbox is
            // hidden.
            String url = obj.get("action_url");
            if (!TextUtils.isEmpty(url)) {
                checkBox.setVisibility(View.GONE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String action = obj.get("action");
                        // Without an action, the url is another list page: all parameters,
                        // including type and keyword, are cleared, the url is pushed onto
                        // urlHistory and it loads in this page. With an action, Utils.startAction
                        // opens it and this page closes.
                        if (TextUtils.isEmpty(action)) {
                            final String actionUrl = obj.get("action_url");
                            urlHelper.clearParams();
                            urlHelper.setUrl(actionUrl);
                            urlHistory.add(actionUrl);
                            loadData(true);
                        } else {
                            final String actionUrl = obj.get("action_url");
                            Utils.startAction(SearchActivity.this, action, actionUrl);
                            finish();
                        }
                    }
                });
            } else {
                // In single mode a tap returns only this item at once, with no confirm button.
                if (isSingle) {
                    checkBox.setVisibility(View.GONE);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedResults = new ArrayList<>();
                            selectedResults.add(new SelectResult(itemUid, itemName, value1str));
                            finishWithResult();
                        }
                    });
                } else {
                    if (selected) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is read at click time rather than from selected above,
                            // because each tap flips it after the row was built.
                            if (!Utils.isTrue(result.getSelected())) {
                                result.setSelected(1);
                                checkBox.setVisibility(View.VISIBLE);
                                // The copy added to the picks carries uid, name and value1 only,
                                // not value2.
                                selectedResults.add(new SelectResult(itemUid, itemName, value1str));
                                int selectCount = selectedResults.size();
                                // Only the first pick swaps the suggestion link for the confirm
                                // button; later picks find it already shown.
                                if (selectCount == 1) {
                                    // 选中了项目，就出现确定按钮，取消选择项目，提示去掉
                                    suggestView.setVisibility(View.GONE);
                                    confirmButton.setVisibility(View.VISIBLE);
                                    confirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finishWithResult();
                                        }
                                    });
                                }
                            } else {
                                result.setSelected(0);
                                checkBox.setVisibility(View.GONE);
                                // Removal matches on uid and stops at the first match. The break
                                // also ends the for-each loop right after the list changes, so
                                // iteration never continues over the modified list.
                                for (SelectResult each : selectedResults) {
                                    if (each.getUid().equals(itemUid)) {
                                        selectedResults.remove(each);
                                        break;
                                    }
                                }
                                int selectCount = selectedResults.size();
                                // When the last pick is removed, the confirm button hides and the
                                // suggestion link comes back.
                                if (selectCount <= 0) {
                                    confirmButton.setVisibility(View.GONE);
                                    suggestView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
            return layout;
        }
    }
}
