package com.torrira.klf.activity;

/**
 * The fallback page: the same page as the main one, under its own title.
 */
public class FallbackActivity extends MainActivity {
}
