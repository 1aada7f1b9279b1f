// The daily report module. It asks the app for the user (token, language, environment) through the
// bridge, then reads the app's API:
//   #/dailyreport                 POST /dailyreport {startDate, endDate, PaChildId?}
//   #/moment/detail?momentid=<id> POST /moment/detail {MomentId} (a learning story)
// Bridge calls load "jsbridge://<callbackId>/<name>?<query>" in a hidden frame; the app answers
// with JSBridge.receiveMessage({bridgeName, data, callbackId}). The app calls reloadKid('<id>')
// when the moments tab filters by another child ('' for all).
(function () {
  'use strict';

  var TEXT = {
    en: {
      title: 'Daily report', today: 'Today', noMoments: 'No moments on this day.', error: 'Cannot load the report.',
      moments: 'moments', photos: 'photos', videos: 'videos', stories: 'stories', comments: 'comments', likes: 'likes',
      story: 'Learning story', video: 'Play the video', readMore: 'Read the story', noStory: 'Cannot load the story.'
    },
    zh: {
      title: '日报', today: '今天', noMoments: '这一天没有动态。', error: '无法加载日报。',
      moments: '条动态', photos: '照片', videos: '视频', stories: '学习故事', comments: '评论', likes: '点赞',
      story: '学习故事', video: '播放视频', readMore: '查看故事', noStory: '无法加载学习故事。'
    }
  };

  var lang = 'en';
  var user = null;
  var kidId = '';
  var day = startOfDay(new Date());
  var app = document.getElementById('app');

  function t(key) {
    return (TEXT[lang] || TEXT.en)[key];
  }

  function esc(text) {
    return String(text == null ? '' : text).replace(/&/g, '&amp;').replace(/</g, '&lt;')
      .replace(/>/g, '&gt;').replace(/"/g, '&quot;');
  }

  function pad(n, width) {
    n = String(Math.abs(n));
    while (n.length < (width || 2)) {
      n = '0' + n;
    }
    return n;
  }

  function startOfDay(date) {
    return new Date(date.getFullYear(), date.getMonth(), date.getDate());
  }

  // Local time with its offset, e.g. 2019-05-03T00:00:00.000+0800, as the API reads dates.
  function isoLocal(date) {
    var offset = -date.getTimezoneOffset();
    return date.getFullYear() + '-' + pad(date.getMonth() + 1) + '-' + pad(date.getDate()) + 'T' +
      pad(date.getHours()) + ':' + pad(date.getMinutes()) + ':' + pad(date.getSeconds()) + '.' +
      pad(date.getMilliseconds(), 3) + (offset < 0 ? '-' : '+') + pad(Math.floor(Math.abs(offset) / 60)) +
      pad(Math.abs(offset) % 60);
  }

  function dayText(date) {
    if (date.getTime() === startOfDay(new Date()).getTime()) {
      return t('today');
    }
    return lang === 'zh'
      ? date.getFullYear() + '年' + pad(date.getMonth() + 1) + '月' + pad(date.getDate()) + '日'
      : date.toDateString();
  }

  function timeText(iso) {
    var date = new Date(iso);
    return isNaN(date.getTime()) ? '' : pad(date.getHours()) + ':' + pad(date.getMinutes());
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
      if (typeof message === 'string') {
        message = JSON.parse(message);
      }
      var callback = this.callbacks[message.callbackId];
      if (callback) {
        delete this.callbacks[message.callbackId];
        callback(message.data);
      }
    }
  };

  function readFile(url) {
    var name = url.split('/').pop();
    JSBridge.call('readFile', 'url=' + encodeURIComponent(url) + '&name=' + encodeURIComponent(name));
  }

  function openVideo(url) {
    JSBridge.call('openVideo', 'url=' + url);
  }

  function openExternalLink(title, url) {
    JSBridge.call('openExternalLink', 'title=' + title + '&url=' + url);
  }

  function openNewWindow(route) {
    JSBridge.call('openNewWindow', 'url=' + route);
  }

  // While the report scrolls down the app's bottom bar hides; scrolling up shows it again.
  var lastScroll = 0;
  var barHidden = false;
  window.addEventListener('scroll', function () {
    if (route().path !== '/dailyreport') {
      return;
    }
    var y = window.pageYOffset;
    var hide = y > lastScroll && y > 40;
    if (hide !== barHidden) {
      barHidden = hide;
      JSBridge.call(hide ? 'hideBottomBar' : 'showBottomBar');
    }
    lastScroll = y;
  });

  /* API */

  function api(path, body, done) {
    var base = (window.DAILY_REPORT_HOSTS || {})[user.env] || '';
    body.AccessCode = user.token;
    body.userId = user.user_id;
    body.language = user.language;
    var xhr = new XMLHttpRequest();
    xhr.open('POST', base + path);
    // A plain text body keeps this a simple cross-origin request; the API reads it as JSON.
    xhr.setRequestHeader('Content-Type', 'text/plain;charset=UTF-8');
    xhr.onload = function () {
      var result;
      try {
        result = JSON.parse(xhr.responseText);
      } catch (e) {
        done(t('error'));
        return;
      }
      if (result.isSuccess) {
        done(null, result);
      } else {
        done(result.errMsg || t('error'));
      }
    };
    xhr.onerror = function () {
      done(t('error'));
    };
    xhr.send(JSON.stringify(body));
  }

  /* Views */

  function route() {
    var hash = location.hash.replace(/^#/, '') || '/dailyreport';
    var q = hash.indexOf('?');
    var params = {};
    if (q >= 0) {
      hash.substring(q + 1).split('&').forEach(function (pair) {
        var kv = pair.split('=');
        params[decodeURIComponent(kv[0])] = decodeURIComponent(kv[1] || '');
      });
    }
    return {path: q >= 0 ? hash.substring(0, q) : hash, params: params};
  }

  function render() {
    var r = route();
    if (r.path === '/moment/detail') {
      loadStory(r.params.momentid);
    } else {
      loadReport();
    }
  }

  function linkify(text) {
    return esc(text).replace(/https?:\/\/[^\s<]+/g, function (url) {
      return '<a class="link" data-link="' + url + '">' + url + '</a>';
    });
  }

  function story(moment) {
    try {
      var s = JSON.parse(moment.momentCaption);
      if (s && typeof s === 'object') {
        return {title: s.title || '', content: s.content || []};
      }
    } catch (e) {
      // not a story caption
    }
    return {title: '', content: [{title: '', content: moment.momentCaption || ''}]};
  }

  function picturesHtml(moment) {
    var pictures = moment.pictureThumbnailURLArr || moment.pictureURLArr || [];
    var originals = moment.pictureURLArr || [];
    if (!pictures.length) {
      return '';
    }
    return '<div class="pics">' + pictures.map(function (url, i) {
      return '<img src="' + esc(url) + '" data-picture="' + esc(originals[i] || url) + '">';
    }).join('') + '</div>';
  }

  function videoHtml(moment) {
    return moment.videoURL ? '<div><a class="link" data-video="' + esc(moment.videoURL) + '">' + t('video') + '</a></div>' : '';
  }

  function momentHtml(moment) {
    var html = '<div class="moment"><div class="time">' + esc(timeText(moment.publishedTime)) + ' · ' +
      esc(((moment.creatorInfo || {}).firstName || '') + ' ' + ((moment.creatorInfo || {}).lastName || '')) + '</div>';
    if (moment.momentType === 'story') {
      var s = story(moment);
      html += '<div class="title">' + t('story') + ': ' + esc(s.title) + '</div>' +
        '<a class="link" data-story="' + esc(moment.momentId) + '">' + t('readMore') + '</a>';
    } else if (moment.momentCaption) {
      html += '<div class="text">' + linkify(moment.momentCaption) + '</div>';
    }
    return html + picturesHtml(moment) + videoHtml(moment) + '</div>';
  }

  function loadReport() {
    var next = new Date(day.getFullYear(), day.getMonth(), day.getDate() + 1);
    var body = {startDate: isoLocal(day), endDate: isoLocal(next)};
    if (kidId) {
      body.PaChildId = kidId;
    }
    var bar = '<div class="bar"><button data-day="-1">‹</button><span class="date">' + esc(dayText(day)) +
      '</span><button data-day="1"' + (next > new Date() ? ' disabled' : '') + '>›</button></div>';
    app.innerHTML = bar + '<div class="empty">…</div>';
    var requested = day.getTime();
    api('/dailyreport', body, function (error, result) {
      if (requested !== day.getTime() || route().path === '/moment/detail') {
        return;
      }
      if (error) {
        app.innerHTML = bar + '<div class="error">' + esc(error) + '</div>';
        return;
      }
      var children = result.data.children || [];
      var html = bar;
      children.forEach(function (child) {
        var moments = child.momentInfoList || [];
        html += '<div class="card"><div class="child"><img src="' + esc(child.headerImage) + '"><b>' +
          esc((child.firstName || '') + ' ' + (child.lastName || '')) + '</b></div>' +
          '<div class="counts"><span>' + moments.length + ' ' + t('moments') + '</span><span>' + child.photos + ' ' + t('photos') +
          '</span><span>' + child.videos + ' ' + t('videos') + '</span><span>' + child.stories + ' ' + t('stories') +
          '</span><span>' + child.comments + ' ' + t('comments') + '</span><span>' + child.likes + ' ' + t('likes') + '</span></div>';
        html += moments.length ? moments.map(momentHtml).join('') : '<div class="empty">' + t('noMoments') + '</div>';
        html += '</div>';
      });
      if (!children.length) {
        html += '<div class="empty">' + t('noMoments') + '</div>';
      }
      app.innerHTML = html;
    });
  }

  function loadStory(momentId) {
    app.innerHTML = '<div class="empty">…</div>';
    api('/moment/detail', {MomentId: momentId}, function (error, result) {
      if (error) {
        app.innerHTML = '<div class="error">' + esc(error || t('noStory')) + '</div>';
        return;
      }
      var moment = result.momentDetail;
      var s = story(moment);
      var creator = moment.creatorInfo || {};
      var html = '<div class="card"><h1>' + esc(s.title) + '</h1><div class="time">' +
        esc((creator.firstName || '') + ' ' + (creator.lastName || '')) + ' · ' +
        esc(new Date(moment.publishedTime).toLocaleDateString()) + '</div>';
      var tags = moment.momentTags || [];
      if (tags.length) {
        html += '<div class="tags">' + tags.map(function (tag) {
          return '<span>' + esc(tag.tagName) + '</span>';
        }).join('') + '</div>';
      }
      s.content.forEach(function (block) {
        html += '<div class="block">' + (block.title ? '<h3>' + esc(block.title) + '</h3>' : '') +
          '<p>' + linkify(block.content) + '</p></div>';
      });
      app.innerHTML = html + picturesHtml(moment) + videoHtml(moment) + '</div>';
    });
  }

  app.addEventListener('click', function (event) {
    var target = event.target;
    if (target.getAttribute('data-day')) {
      day = new Date(day.getFullYear(), day.getMonth(), day.getDate() + Number(target.getAttribute('data-day')));
      loadReport();
    } else if (target.getAttribute('data-picture')) {
      readFile(target.getAttribute('data-picture'));
    } else if (target.getAttribute('data-video')) {
      openVideo(target.getAttribute('data-video'));
    } else if (target.getAttribute('data-story')) {
      openNewWindow('/moment/detail?momentid=' + target.getAttribute('data-story'));
    } else if (target.getAttribute('data-link')) {
      openExternalLink(target.textContent, target.getAttribute('data-link'));
    }
  });

  // Called by the app when the moments tab filters by another child.
  window.reloadKid = function (id) {
    kidId = id || '';
    if (user && route().path === '/dailyreport') {
      loadReport();
    }
  };

  window.addEventListener('hashchange', function () {
    if (user) {
      render();
    }
  });

  JSBridge.call('getCurrentLanguage', '', function (data) {
    lang = data && data.language === 'zh-Hans' ? 'zh' : 'en';
    document.title = t('title');
  });
  JSBridge.call('getUser', '', function (data) {
    user = data;
    lang = data.language === 'zh-Hans' ? 'zh' : 'en';
    document.title = t('title');
    render();
  });
})();
