// The daily report module. It asks the app for the user (token, environment) through the bridge,
// then reads the app's API:
//   #/dailyreport                 POST /dailyreport {startDate, PaChildId?} (today's moments)
//   #/moment/detail?momentid=<id> POST /moment/detail {MomentId} (a learning story)
// Bridge calls load "jsbridge://<callbackId>/<name>?<query>" in a hidden frame; the app answers
// with JSBridge.receiveMessage({bridgeName, data, callbackId}). The app calls reloadKid('<id>')
// when the moments tab filters by another child ('' for all).
(function () {
  'use strict';

  var user = null;
  var kidId = '';
  var app = document.getElementById('app');

  function esc(text) {
    return String(text == null ? '' : text).replace(/&/g, '&amp;').replace(/</g, '&lt;')
      .replace(/>/g, '&gt;').replace(/"/g, '&quot;');
  }

  function pad(n) {
    return (n < 10 ? '0' : '') + n;
  }

  // Today's start in local time with its offset, e.g. 2019-05-03T00:00:00.000+0800, as the API reads dates.
  function today() {
    var date = new Date();
    var offset = -date.getTimezoneOffset();
    return date.getFullYear() + '-' + pad(date.getMonth() + 1) + '-' + pad(date.getDate()) + 'T00:00:00.000' +
      (offset < 0 ? '-' : '+') + pad(Math.floor(Math.abs(offset) / 60)) + pad(Math.abs(offset) % 60);
  }

  /* Bridge */

  var JSBridge = window.JSBridge = {
    nextId: 1,
    callbacks: {},
    call: function (name, query, callback) {
      var id = this.nextId++;
      if (callback) {
        this.callbacks[id] = callback;
      }
      var frame = document.createElement('iframe');
      frame.style.display = 'none';
      frame.src = 'jsbridge://' + id + '/' + name + (query ? '?' + query : '');
      document.body.appendChild(frame);
      setTimeout(function () {
        document.body.removeChild(frame);
      }, 0);
    },
    receiveMessage: function (message) {
      var callback = this.callbacks[message.callbackId];
      if (callback) {
        delete this.callbacks[message.callbackId];
        callback(message.data);
      }
    }
  };

  // While the report scrolls down the app's bottom bar hides; scrolling up shows it again.
  var lastScroll = 0;
  var barHidden = false;
  window.addEventListener('scroll', function () {
    var hide = window.pageYOffset > 40 && window.pageYOffset > lastScroll;
    if (hide !== barHidden && location.hash.indexOf('#/moment/detail') < 0) {
      barHidden = hide;
      JSBridge.call(hide ? 'hideBottomBar' : 'showBottomBar');
    }
    lastScroll = window.pageYOffset;
  });

  /* API */

  function api(path, body, done) {
    body.AccessCode = user.token;
    var xhr = new XMLHttpRequest();
    xhr.open('POST', window.DAILY_REPORT_HOSTS[user.env] + path);
    // A plain text body keeps this a simple cross-origin request; the API reads it as JSON.
    xhr.setRequestHeader('Content-Type', 'text/plain;charset=UTF-8');
    xhr.onload = function () {
      var result;
      try {
        result = JSON.parse(xhr.responseText);
      } catch (e) {
        result = {errMsg: 'HTTP ' + xhr.status};
      }
      if (result.isSuccess) {
        done(result);
      } else {
        app.innerHTML = '<div class="error">' + esc(result.errMsg) + '</div>';
      }
    };
    xhr.onerror = function () {
      app.innerHTML = '<div class="error">Cannot reach the server.</div>';
    };
    xhr.send(JSON.stringify(body));
  }

  /* Views */

  function linkify(text) {
    return esc(text).replace(/https?:\/\/[^\s<"]+/g, '<a class="link" data-link="$&">$&</a>');
  }

  function story(moment) {
    try {
      return JSON.parse(moment.momentCaption) || {};
    } catch (e) {
      return {content: [{content: moment.momentCaption}]};
    }
  }

  function mediaHtml(moment) {
    return (moment.pictureURLArr || []).map(function (url) {
      return '<img src="' + esc(url) + '" data-picture="' + esc(url) + '">';
    }).join('') + (moment.videoURL ? '<div><a class="link" data-video="' + esc(moment.videoURL) + '">Play the video</a></div>' : '');
  }

  function loadReport() {
    var body = {startDate: today()};
    if (kidId) {
      body.PaChildId = kidId;
    }
    api('/dailyreport', body, function (result) {
      var html = '';
      (result.data.children || []).forEach(function (child) {
        var moments = child.momentInfoList || [];
        html += '<div class="card"><b>' + esc(child.firstName + ' ' + child.lastName) + '</b>' +
          (moments.length ? '' : '<div class="empty">No moments today.</div>');
        moments.forEach(function (moment) {
          html += '<div class="moment">' + (moment.momentType === 'story'
            ? '<div class="title">' + esc(story(moment).title) + '</div><a class="link" data-story="' + esc(moment.momentId) + '">Read the story</a>'
            : '<div class="text">' + linkify(moment.momentCaption) + '</div>') + mediaHtml(moment) + '</div>';
        });
        html += '</div>';
      });
      app.innerHTML = html || '<div class="empty">No moments today.</div>';
    });
  }

  function loadStory(momentId) {
    api('/moment/detail', {MomentId: momentId}, function (result) {
      var moment = result.momentDetail;
      var s = story(moment);
      var html = '<div class="card"><h1>' + esc(s.title) + '</h1>';
      (s.content || []).forEach(function (block) {
        html += (block.title ? '<h3>' + esc(block.title) + '</h3>' : '') + '<p>' + linkify(block.content) + '</p>';
      });
      app.innerHTML = html + mediaHtml(moment) + '</div>';
    });
  }

  function render() {
    var match = location.hash.match(/^#\/moment\/detail\?momentid=([^&]*)/);
    if (match) {
      loadStory(decodeURIComponent(match[1]));
    } else {
      loadReport();
    }
  }

  app.addEventListener('click', function (event) {
    var target = event.target;
    if (target.getAttribute('data-picture')) {
      var url = target.getAttribute('data-picture');
      JSBridge.call('readFile', 'url=' + encodeURIComponent(url) + '&name=' + encodeURIComponent(url.split('/').pop()));
    } else if (target.getAttribute('data-video')) {
      JSBridge.call('openVideo', 'url=' + target.getAttribute('data-video'));
    } else if (target.getAttribute('data-story')) {
      JSBridge.call('openNewWindow', 'url=/moment/detail?momentid=' + target.getAttribute('data-story'));
    } else if (target.getAttribute('data-link')) {
      JSBridge.call('openExternalLink', 'title=' + target.textContent + '&url=' + target.getAttribute('data-link'));
    }
  });

  // Called by the app when the moments tab filters by another child.
  window.reloadKid = function (id) {
    kidId = id || '';
    if (user && location.hash.indexOf('#/moment/detail') < 0) {
      loadReport();
    }
  };

  window.addEventListener('hashchange', function () {
    if (user) {
      render();
    }
  });

  JSBridge.call('getUser', '', function (data) {
    user = data;
    render();
  });
})();
