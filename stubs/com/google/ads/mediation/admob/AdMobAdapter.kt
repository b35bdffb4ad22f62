// Stand-in for AdMob's AdMobAdapter, which no registry here serves. The code only names its class,
// as the key of the extras bundle it adds to an ad request.
package com.google.ads.mediation.admob

class AdMobAdapter
