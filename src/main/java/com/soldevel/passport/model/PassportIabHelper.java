package com.soldevel.passport.model;

// Google Play 支付的另一个名字：PassportIabHelper.model() 就是 CometIabHelper.model()
public class PassportIabHelper extends CometIabHelper {
}
