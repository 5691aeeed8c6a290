/*
 * Tests the selectable search list against the local server. open waits until the first answer
 * puts an adapter on the result list. reload waits until a later answer replaces that adapter, and
 * row builds a row anew from the current adapter. The tests cover multiple and single choice,
 * keyword search with its summary, drilling into a row and back, rows that open another screen, a
 * missing url and the suggestion link.
 */
package com.zalsaro.ui.activity.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;

import com.zalsaro.AppTestCase;
import com.zalsaro.R;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.widget.CommonSearchView;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

public class SearchActivityTest extends AppTestCase {

    private static Intent search(int type) {
        return new Intent().putExtra("url", "search").putExtra("type", type);
    }

    private static SearchActivity open(Intent intent) {
        SearchActivity activity = start(SearchActivity.class, intent);
        // The adapter is set only once the server answers, so its presence marks the first load.
        await(() -> activity.<ListView>findViewById(R.id.result).getAdapter() != null);
        return activity;
    }

    /** runs action, then waits for the list to be shown anew */
    private static SearchActivity reload(SearchActivity activity, Runnable action) {
        // The old adapter is captured before the action runs because each load sets a new adapter
        // object; a change of identity shows the reload has arrived.
        ListView list = activity.findViewById(R.id.result);
        ListAdapter old = list.getAdapter();
        action.run();
        await(() -> list.getAdapter() != old);
        return activity;
    }

    private static View row(SearchActivity activity, int position) {
        ListView list = activity.findViewById(R.id.result);
        // Each call builds a new row view with no view to reuse, so what it shows comes from the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void searchesAndReturnsTheCheckedItemsInOrder() {
        SearchActivity activity = open(search(1));
        // Type 1 gives three top-level items; row 1 has a second value, while row 2 has none and
        // hides its value block.
        assertEquals(3, activity.<ListView>findViewById(R.id.result).getCount());
        assertEquals("上海", text(row(activity, 1).findViewById(R.id.name)));
        assertEquals("直辖市", text(row(activity, 1).findViewById(R.id.value2)));
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.ll_values).getVisibility());
        // The summary stays hidden until a keyword has been searched.
        assertEquals(View.GONE, activity.findViewById(R.id.summary).getVisibility());
        assertEquals("输入名称搜索", activity.<EditText>findViewById(R.id.search).getHint().toString());

        row(activity, 1).performClick();
        // Any checked item shows the confirm button in place of the suggestion link, and
        // unchecking the last one brings the link back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_confirm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.suggest).getVisibility());
        row(activity, 1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.bt_confirm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suggest).getVisibility());
        // Checking row 2 and then row 1 orders the result by click order, not list position: uid 3
        // comes first, then 上海.
        row(activity, 2).performClick();
        row(activity, 1).performClick();
        activity.findViewById(R.id.bt_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<SelectResult> results = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectResult");
        assertEquals("3", results.get(0).getUid());
        assertEquals("上海", results.get(1).getName());

        CommonSearchView search = activity.findViewById(R.id.search);
        search.setText("海");
        // onEditorAction reaches the listener set through setOnSearchListener, which receives the
        // trimmed text.
        reload(activity, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals(1, activity.<ListView>findViewById(R.id.result).getCount());
        // The summary quotes the keyword and the number of matches, 1 here.
        assertEquals("“海”共1条结果", text(activity.findViewById(R.id.summary)));
        search.setText("没有的");
        reload(activity, () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        // With no match, the list shows a single row holding the empty-search message.
        assertEquals(activity.getString(R.string.empty_search_message), text(row(activity, 0)));
    }

    @Test
    public void drillsDownAndBackOpensActionsSelectsOneAndSendsASuggestion() {
        SearchActivity activity = open(search(1));
        // Clicking a row that has children loads them in place of the list.
        reload(activity, () -> row(activity, 0).performClick());
        assertEquals("朝阳区", text(row(activity, 0).findViewById(R.id.name)));
        // onBack from a child level reloads the parent level; at the top level it finishes the
        // screen.
        reload(activity, activity::onBack);
        assertEquals(3, activity.<ListView>findViewById(R.id.result).getCount());
        assertEquals("北京", text(row(activity, 0).findViewById(R.id.name)));
        activity.onBack();
        assertTrue(activity.isFinishing());

        SearchActivity single = open(search(1).putExtra("isSingle", true));
        // In single mode a click returns at once with just that item.
        row(single, 2).performClick();
        assertEquals("广州", shadowOf(single).getResultIntent().<SelectResult>getParcelableArrayListExtra("selectResult").get(0).getName());

        SearchActivity forum = open(search(2));
        // Under type 2 a row opens the posting screen and the search finishes.
        row(forum, 0).performClick();
        assertEquals(CommentPostActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(forum.isFinishing());
        // Without a url the screen finishes at once.
        assertTrue(start(SearchActivity.class, new Intent()).isFinishing());

        single.findViewById(R.id.suggest).performClick();
        // The suggestion link starts SuggestionActivity, and the test builds it from that start
        // request.
        SuggestionActivity suggestion = start(SuggestionActivity.class, next());
        suggestion.<EditText>findViewById(R.id.content).setText("多加几个城市");
        suggestion.findViewById(R.id.btn_suggest_commit).performClick();
        await(suggestion::isFinishing);
        assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
    }
}
