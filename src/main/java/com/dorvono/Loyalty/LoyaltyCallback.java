/*
 * Callback pair that passes an untyped response object for a success or a failure.
 */
package com.dorvono.Loyalty;

public interface LoyaltyCallback {
	void onSuccess(Object responseObj);

	void onFailure(Object responseObj);
}
