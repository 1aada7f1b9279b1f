/*
 * Stand-in for the native libraries of the Aliyun short-video SDK (live-openh264,
 * QuCore-ThirdParty, QuCore, FaceAREngine, AliFaceAREngine), which can't be had.
 * MainApplication.loadLibs() loads them with System.loadLibrary; their engine (video coding,
 * face AR) is not rebuilt. This file builds an empty shared library that is installed under
 * each of the five names (lib<name>.so) so that loading succeeds; nothing calls into it.
 */
