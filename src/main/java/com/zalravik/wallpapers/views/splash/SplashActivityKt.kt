package com.zalravik.wallpapers.views.splash
