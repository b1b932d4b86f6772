// Stand-in for the MOL payment SDK's result listener (com.jalbenex.payment.PaymentListener), which
// can't be had here.
package com.jalbenex.payment;

import android.os.Bundle;

public interface PaymentListener {
	void onBack(int action, Bundle outputBundle);
}
