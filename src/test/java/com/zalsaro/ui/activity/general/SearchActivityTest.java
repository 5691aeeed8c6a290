package com.zalsaro.ui.activity.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.AppTestCase;
import com.zalsaro.R;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.widget.CommonSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchActivityTest extends AppTestCase {

    private static SearchActivity open(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        await(() -> activity.<ListView>findViewById(R.id.result).getAdapter() != null);
        return activity;
    }

    /** runs action, then waits for the list to be shown anew */
    private static SearchActivity reload(SearchActivity activity, Runnable action) {
        ListView list = activity.findViewById(R.id.result);
        ListAdapter old = list.getAdapter();
        action.run();
        await(() -> list.getAdapter() != old);
        return activity;
    }

    private static View row(SearchActivity activity, int position) {
        ListView list = activity.findViewById(R.id.result);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    @Test
    public void searchesAndReturnsTheCheckedItemsInOrder() {
        SearchActivity activity = open(new Intent().putExtra("url", "search").putExtra("type", 1));
        assertEquals(3, activity.<ListView>findViewById(R.id.result).getCount());
        assertEquals("上海", text(row(activity, 1), R.id.name));
        assertEquals("直辖市", text(row(activity, 1), R.id.value2));
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.ll_values).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.summary).getVisibility());
        assertEquals("输入名称搜索", activity.<EditText>findViewById(R.id.search).getHint().toString());

        row(activity, 1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_confirm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.suggest).getVisibility());
        row(activity, 1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.bt_confirm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suggest).getVisibility());
        row(activity, 2).performClick();
        row(activity, 1).performClick();
        activity.findViewById(R.id.bt_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<SelectResult> results = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectResult");
        assertEquals("3", results.get(0).getUid());
        assertEquals("上海", results.get(1).getName());

        CommonSearchView search = activity.findViewById(R.id.search);
        search.setText("海");
        reload(activity, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals(1, activity.<ListView>findViewById(R.id.result).getCount());
        assertEquals("“海”共1条结果", text(activity.findViewById(R.id.summary), 0));
        search.setText("没有的");
        reload(activity, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals(activity.getString(R.string.empty_search_message), text(row(activity, 0), 0));
    }

    @Test
    public void drillsDownAndBackOpensActionsAndSelectsOne() {
        SearchActivity activity = open(new Intent().putExtra("url", "search").putExtra("type", 1));
        reload(activity, () -> row(activity, 0).performClick());
        assertEquals("朝阳区", text(row(activity, 0), R.id.name));
        reload(activity, activity::onBack);
        assertEquals("北京", text(row(activity, 0), R.id.name));
        activity.onBack();
        assertTrue(activity.isFinishing());

        SearchActivity single = open(new Intent().putExtra("url", "search").putExtra("type", 1).putExtra("isSingle", true));
        row(single, 2).performClick();
        assertEquals("广州", shadowOf(single).getResultIntent().<SelectResult>getParcelableArrayListExtra("selectResult").get(0).getName());

        SearchActivity forum = open(new Intent().putExtra("url", "search").putExtra("type", 2));
        row(forum, 0).performClick();
        assertEquals(CommentPostActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
        assertTrue(forum.isFinishing());
        assertTrue(Robolectric.buildActivity(SearchActivity.class).setup().get().isFinishing());
    }

    @Test
    public void sendsASuggestion() {
        SearchActivity activity = open(new Intent().putExtra("url", "search"));
        activity.findViewById(R.id.suggest).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class, intent).setup().get();
        suggestion.<EditText>findViewById(R.id.content).setText("多加几个城市");
        suggestion.findViewById(R.id.btn_suggest_commit).performClick();
        await(suggestion::isFinishing);
        assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
    }
}
