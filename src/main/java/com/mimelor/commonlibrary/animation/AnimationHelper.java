/*
 * Supplies the completion callback that FlyingViewEndListener runs, and an evaluator that lets a
 * ValueAnimator move a PointF along a curve from its start value to its end value.
 */
package com.mimelor.commonlibrary.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public final class AnimationHelper {
	public interface EndCallback {
		void onComplete();
	}

	/**
	 * Quadratic Bezier evaluator between the start and end points, bent by a control point.
	 */
	public static final class BezierEvaluator implements TypeEvaluator {
		private PointF controlPoint = null;

		public BezierEvaluator(PointF pointF) {
			this.controlPoint = pointF;
		}

		@Override
		public final Object evaluate(float f, Object startValue, Object endValue) {
			PointF start = (PointF) startValue;
			PointF end = (PointF) endValue;
			PointF point = new PointF();
			// At f = 0.5 the weights are 0.25, 0.5 and 0.25, so start (0,0), control (100,0) and
			// end (0,100) give (50,25).
			point.x = (1.0f - f) * (1.0f - f) * start.x + 2.0f * f * (1.0f - f) * controlPoint.x + f * f * end.x;
			point.y = controlPoint.y * (2.0f * f * (1.0f - f)) + (1.0f - f) * (1.0f - f) * start.y + f * f * end.y;
			return point;
		}
	}
}
