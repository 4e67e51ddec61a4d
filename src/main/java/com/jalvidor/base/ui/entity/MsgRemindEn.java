/*
 * Holds flags for unread or pending items of several kinds, plus a count of welfare items not yet
 * taken.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class MsgRemindEn extends BaseEntity {
	public boolean unread_push_msg;
	public boolean to_answer_msg;
	public boolean announcement_msg;
	public boolean undo_task;
	public int untake_welfare_count;
	public boolean qa_msg;
}
