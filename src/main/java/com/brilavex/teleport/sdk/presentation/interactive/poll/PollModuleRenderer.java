/*
 * Renders poll questions with a per-second countdown that disables the answers when time runs out.
 * Each module gets one PollTiming, created the first time it is bound, so the countdown starts
 * when the poll is first shown and survives view recycling. Unfinished timings also sit in a live
 * list guarded by liveTimingLock. A PollCountdown broadcasts once a second while that list is
 * non-empty, and the UI thread then refreshes each live counter and drops the ones that are
 * finished or answered.
 */
package com.brilavex.teleport.sdk.presentation.interactive.poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.presentation.BaseModuleRenderer;
import com.brilavex.teleport.sdk.presentation.Module;
import com.brilavex.teleport.sdk.presentation.interactive.Answer;
import com.brilavex.teleport.sdk.presentation.interactive.Question;
import com.brilavex.teleport.sdk.presentation.interactive.QuestionModuleRenderer;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PollModuleRenderer extends QuestionModuleRenderer {

	private static final String POLL_COUNTDOWN = "poll_countdown";
	private ScheduledThreadPoolExecutor eventPool;

	// So we don't enter live countdown lag, we separate out "live" count-downs from the rest
	// These share all of the same storage, just organized to facilitate fast live counting
	private Object liveTimingLock = new Object();
	/**
	 * Keyed by module id and touched only from the rendering callbacks, unlike liveCountdowns,
	 * which is always accessed under liveTimingLock.
	 */
	private SparseArray<PollTiming> pollTimings = new SparseArray<PollTiming>();
	private ArrayList<PollTiming> liveCountdowns = new ArrayList<PollTiming>();

	public static int getCountdownTimerResId() {
		return R.id.item_subtitle;
	}

	/**
	 * Seconds below which the counter switches colour; for example, 9 shows the almost-over colour
	 * and 10 the normal one.
	 */
	public static int getCountdownAlmostOverSeconds() {
		return 10;
	}

	public static int getCountdownAlmostOverColor() {
		return R.color.countdown_almost_over;
	}

	public static int getCountdownNormalColor() {
		return R.color.light_gray;
	}

	public static int getDisabledAnswerLayoutId() {
		return R.layout.queue_disabled_answer;
	}

	@Override
	public QuestionViewHolder getViewHolder(View v) {
		return new PollViewHolder(v);
	}

	@Override
	public void populateQuestionViewHolder(QuestionViewHolder qvh, Question q, Module m) {
		super.populateQuestionViewHolder(qvh, q, m);
		Poll p = (Poll) q;
		PollViewHolder pvh = (PollViewHolder) qvh;
		int remaining;
		// A rebind reuses the existing timing and points it at the new holder, so a recycled view
		// keeps counting from the original start time.
		PollTiming pt = pollTimings.get(m.getId());
		if (pt != null) {
			remaining = pt.getTimeRemaining();
			pt.viewHolder = pvh;
		} else {
			pt = new PollTiming(m, p, pvh);
			pollTimings.put(m.getId(), pt);
			remaining = pt.getTimeRemaining();

			// Start listening if we aren't answered yet
			if (remaining > 0 && !q.isAnswered()) {
				addLiveTiming(pt);
			}

		}
		// Drawing the counter right away means a newly bound view shows the right time before the
		// next tick.
		updateCounter(pt, remaining);
	}

	/**
	 * The lock is taken on a new thread so the caller never waits on the ticker. The first entry
	 * added to an empty list starts a new PollCountdown, and later entries ride on the ticker that
	 * is already running.
	 */
	private void addLiveTiming(final PollTiming timing) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (liveTimingLock) {
					liveCountdowns.add(timing);
					if (liveCountdowns.size() == 1) {
						new PollCountdown(timing.viewHolder.question.getContext()).run();
					}
				}
			}

		});
		t.start();
	}

	private void updateCounter(PollTiming pt) {
		updateCounter(pt, pt.getTimeRemaining());
	}

	private void updateCounter(PollTiming pt, int remaining) {
		// Holders are recycled, so a timing only draws when its holder still shows the same
		// module.
		if (pt.module.getId() == pt.viewHolder.moduleId) {
			boolean show = pt.poll.isShowingCountdown();
			BaseModuleRenderer.setOrGone(pt.viewHolder.countdown, show ? String.valueOf(remaining) : null);
			if (show) {
				int colorRes;
				if (remaining < getCountdownAlmostOverSeconds()) {
					colorRes = getCountdownAlmostOverColor();
				} else {
					colorRes = getCountdownNormalColor();
				}

				int color = pt.viewHolder.countdown.getContext().getResources().getColor(colorRes);
				pt.viewHolder.countdown.setTextColor(color);
				pt.viewHolder.countdown.refreshDrawableState();
			}

			// Answers are rebuilt only when the enabled state flips, for example once when the
			// remaining time reaches 0, and not on every tick.
			boolean enabled = remaining > 0;
			if (pt.viewHolder.isEnabled != enabled) {
				pt.viewHolder.isEnabled = enabled;
				updateAnswers(pt.viewHolder, pt.poll, pt.module);
			}
		}
	}

	@Override
	public void updateAnswers(final QuestionViewHolder holder, final Question question, final Module module) {
		Context context = holder.answers.getContext();
		LayoutInflater flator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		PollViewHolder vh = (PollViewHolder) holder;

		holder.answers.removeAllViews();
		holder.answeredIndex = question.getAnsweredIndex();

		int layoutId;
		int ansIdx = question.getAnsweredIndex();
		final boolean answered = question.isAnswered();

		int n = question.getNumAnswers();
		String fmt = context.getString(getAnswerPromptFmtResId());
		// The answered choice gets the answered layout. Other choices are disabled once the poll
		// is answered or has expired, and only the rest are made clickable.
		for (int i = 0; i < n; i++) {
			final int curIdx = i;
			boolean enabled = false;
			if (curIdx == ansIdx) {
				layoutId = getAnsweredLayoutId();
			} else if (answered || !vh.isEnabled) {
				layoutId = getDisabledAnswerLayoutId();
			} else {
				layoutId = getUnAnsweredLayoutId();
				enabled = true;
			}
			Answer ans = question.getAnswer(i);

			View v = addAnswer(flator, ans, layoutId, fmt, holder.answers, holder.moduleId);
			if (enabled) {
				// The timing is looked up once while the answers are built, so a click later
				// reports the time taken from that timing's start.
				final PollTiming pt = pollTimings.get(module.getId());
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Recording the answer before rebuilding makes the rebuild disable every
						// other choice at once, and only then is the answer submitted.
						question.setAnsweredIndex(curIdx);
						updateAnswers(holder, question, module);
						Poll p = (Poll) question;
						p.submit(pt.getTimeTaken());
					}

				});
			}
		}
	}

	@Override
	public void onRemoveAllModules() {
		super.onRemoveAllModules();
		// Timings are dropped at once; clearing the live list under the lock lets the ticker find
		// it empty and stop at its next run.
		pollTimings.clear();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (liveTimingLock) {
					liveCountdowns.clear();
				}
			}
		});
		t.start();
	}

	@Override
	public void onRemoveModule(final Module module) {
		super.onRemoveModule(module);
		pollTimings.remove(module.getId());

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (liveTimingLock) {
					// Only the first live entry with the module's id is removed, since one timing
					// is kept per module.
					for (int i = 0; i < liveCountdowns.size(); i++) {
						PollTiming pt = liveCountdowns.get(i);
						if (pt.module.getId() == module.getId()) {
							liveCountdowns.remove(i);
							break;
						}
					}
				}
			}
		});
		t.start();
	}

	private static class PollTiming {

		public Module module;
		public Poll poll;
		public PollViewHolder viewHolder;

		public long startTime;

		public PollTiming(Module m, Poll p, PollViewHolder vh) {
			module = m;
			poll = p;
			startTime = SystemClock.uptimeMillis();
			viewHolder = vh;
		}

		public int getTimeRemaining() {
			// Whole elapsed seconds are subtracted from the countdown and the result never goes
			// below 0; for example, with a 30 s countdown and 12.7 s elapsed, 12 is subtracted and
			// 18 remains.
			return (int) Math.max(0, poll.getCountdownSeconds() - (SystemClock.uptimeMillis() - startTime) / 1000);
		}

		public int getTimeTaken() {
			// The time taken is capped at the countdown length; for example, 45 s elapsed on a 30
			// s poll reports 30.
			return (int) Math.min(poll.getCountdownSeconds(), (SystemClock.uptimeMillis() - startTime) / 1000);
		}

	}

	public static class PollViewHolder extends QuestionViewHolder {

		public TextView countdown;
		/**
		 * Starts out enabled and is switched by updateCounter when the remaining time crosses
		 * zero.
		 */
		public boolean isEnabled = true;

		public PollViewHolder(View convertView) {
			super(convertView);
			countdown = (TextView) convertView.findViewById(getCountdownTimerResId());
		}
	}

	/**
	 * Each instance registers its own receiver when it is constructed and unregisters it once it
	 * finds the live list empty.
	 */
	private class PollCountdown implements Runnable {
		LocalBroadcastManager lbm;
		Intent intent;
		BroadcastReceiver receiver;

		public PollCountdown(Context c) {
			lbm = LocalBroadcastManager.getInstance(c.getApplicationContext());

			intent = new Intent(POLL_COUNTDOWN);
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The empty background step means the counter work in onPostExecute runs on
					// the UI thread, where the views can be changed.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							synchronized (liveTimingLock) {
								for (int i = 0; i < liveCountdowns.size(); i++) {
									PollTiming pt = liveCountdowns.get(i);
									updateCounter(pt);
									if (pt.getTimeRemaining() <= 0 || pt.poll.isAnswered()) {
										// Stepping the index back after a removal keeps the loop
										// from skipping the entry that slid into the freed slot.
										liveCountdowns.remove(i);
										i--;
									}
								}
							}
						}
					}.execute();
				}

			};
			lbm.registerReceiver(receiver, new IntentFilter(POLL_COUNTDOWN));
		}

		@Override
		public void run() {
			if (eventPool == null) {
				// The executor is created once, on the first tick, and is then shared by every
				// later countdown.
				eventPool = new ScheduledThreadPoolExecutor(2);
			}
			lbm.sendBroadcast(intent);
			// Add next if we should
			synchronized (liveTimingLock) {
				// Each tick schedules the next one a second later for as long as live timings
				// remain.
				if (liveCountdowns.size() > 0) {
					eventPool.schedule(this, 1000, TimeUnit.MILLISECONDS);
				} else {
					lbm.unregisterReceiver(receiver);
				}
			}
		}

	}

}
