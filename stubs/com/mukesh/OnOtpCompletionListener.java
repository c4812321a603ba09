package com.mukesh;

/**
 * Stand-in for the OTP view library's listener (that library is not served by the registries
 * reachable here): told the code once all of its digits are typed.
 */
public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
