/*
 * Tests the comment list opened from More's first list. It covers the average rating, replying to
 * an unreplied comment, opening a replied comment's detail, and customer avatars that come from
 * the server or fall back to a placeholder.
 */
package com.mivotia.cyy.merchant.assess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mivotia.cyy.merchant.AppTest;
import com.mivotia.cyy.merchant.R;

import org.junit.Test;

public class AssessTest extends AppTest {
	AssessList list;
	ListView lv;

	void open() throws Exception {
		// Entry 1 of More's first list opens AssessList, and the stub seeds two comments.
		list = open(more(login()), R.id.more_list_more, 1, AssessList.class);
		lv = loaded(list.findViewById(R.id.lv_assesslist_assesslist), 2);
	}

	static String text(View row) {
		return text(row, R.id.tv_assesscommant_assesslistitem);
	}

	/**
	 * Avatars are set after a worker's reply, so this waits for a background before reading its
	 * resource id.
	 */
	static int icon(View v) throws Exception {
		waitFor(() -> v.getBackground() != null);
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void replyingToACommentShowsItReplied() throws Exception {
		open();
		assertEquals(4.5f, ((RatingBar) list.findViewById(R.id.ratingbar_assesslist)).getRating(), 0.01f);
		// Row 0 is unreplied and shows the reply label; row 1 already shows the replied label.
		assertEquals(list.getString(R.string.reply), text(lv.getAdapter().getView(0, null, lv)));
		click(lv, 0);
		AssessReply reply = next(list, AssessReply.class);
		assertEquals("洗得很干净", text(reply.getWindow().getDecorView(), R.id.tv_comment_assessdetail));
		text(reply, R.id.et_reply_assessreply, "感谢您的好评");
		reply.findViewById(R.id.btn_confirmreply_assesssreply).performClick();
		waitForToast(list.getString(R.string.hasreplysuccess));
		assertTrue(reply.isFinishing());
		// Resuming the list reloads it; after that, row 0 shows as replied and the stub holds the
		// reply on order 7.
		comeBackTo(list);
		waitFor(() -> lv.getAdapter() != null && text(lv.getAdapter().getView(0, null, lv)).equals(list.getString(R.string.hasreply)));
		assertEquals("感谢您的好评", serverOrder(7).getString("commentReply"));
	}

	@Test
	public void aRepliedCommentOpensItsReply() throws Exception {
		open();
		assertEquals(list.getString(R.string.hasreply), text(lv.getAdapter().getView(1, null, lv)));
		click(lv, 1);
		AssessDetail detail = next(list, AssessDetail.class);
		View v = detail.getWindow().getDecorView();
		assertEquals("谢谢惠顾", text(v, R.id.tv_merccomment_assessdetail));
		assertEquals("2026-12-08 13:00:00", text(v, R.id.tv_merccommtime_assessdetail));
		assertEquals("星光洗车店", text(v, R.id.tv_merchantname_assessdetail));
		assertEquals(R.drawable.headsample, icon(v.findViewById(R.id.tv_custicon_assessdetail)));
	}

	@Test
	public void avatarsComeFromTheServerOrFallBack() throws Exception {
		open();
		// Row 0's avatar must not be the placeholder; row 1 has no image served and falls back to
		// it.
		int served = icon(lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_custicon_assesslistitem));
		assertNotEquals(R.drawable.headsample, served);
		assertEquals(R.drawable.headsample, icon(lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_custicon_assesslistitem)));
	}
}
