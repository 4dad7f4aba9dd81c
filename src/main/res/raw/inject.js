/* Placeholder: the real page script comes from the backend (API method get_script, script "inject")
   and replaces this one in LBBrowser.loadScriptsSync. */
