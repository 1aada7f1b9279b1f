// Where the page finds the app's API for each environment that the app's getUser bridge names.
// Both point at the stand-in server on this machine, as the app's own default base_url does.
window.DAILY_REPORT_HOSTS = {
  shprod: 'http://localhost:8090',
  usprod: 'http://localhost:8090'
};
