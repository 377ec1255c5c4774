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
		public final Object evaluate(float f, Object obj, Object obj2) {
			PointF pointF = (PointF) obj;
			PointF pointF2 = (PointF) obj2;
			PointF pointF3 = this.controlPoint;
			PointF pointF4 = new PointF();
			pointF4.x = (1.0f - f) * (1.0f - f) * pointF.x + 2.0f * f * (1.0f - f) * pointF3.x + f * f * pointF2.x;
			pointF4.y = pointF3.y * (2.0f * f * (1.0f - f)) + (1.0f - f) * (1.0f - f) * pointF.y + f * f * pointF2.y;
			return pointF4;
		}
	}
}
