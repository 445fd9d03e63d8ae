#!/usr/bin/env python3
"""Twitter API stand-in: a small working replacement of the Twitter REST API v1 and search server,
which can't be reached here. It keeps the data file's users, follows, tweets and direct messages in
memory and answers, in the JSON that twitter4j 2.2.6 parses, only the calls the program makes.
Sign-in (OAuth) is not rebuilt: any OAuth header is accepted.

Usage: python3 stubs/twitter_api.py PORT DATA_FILE
The data file holds one record a line, fields split by '|' (the first user is the signed-in one):
  user|SCREEN_NAME|NAME|LOCATION|DESCRIPTION
  follow|WHO|WHOM
  tweet|SCREEN_NAME|YYYY-MM-DD HH:MM|LAT,LON or nothing|TEXT
  dm|FROM|TO|YYYY-MM-DD HH:MM|TEXT
"""
import calendar, json, re, sys, time
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

users, follows, tweets, dms = [], [], [], []


def load(path):
	for line in open(path, encoding='utf-8'):
		kind, *f = line.rstrip('\n').split('|')
		if kind == 'user':
			users.append({'id': len(users) + 1, 'screen_name': f[0], 'name': f[1], 'location': f[2], 'description': f[3]})
		elif kind == 'follow':
			follows.append((f[0], f[1]))
		elif kind == 'tweet':
			geo = [float(x) for x in f[2].split(',')] if f[2] else None
			tweets.append({'id': len(tweets) + 1, 'user': f[0], 'time': stamp(f[1]), 'geo': geo, 'text': f[3], 'reply': None})
		elif kind == 'dm':
			dms.append({'id': len(dms) + 1, 'from': f[0], 'to': f[1], 'time': stamp(f[2]), 'text': f[3]})


def stamp(text):
	return calendar.timegm(time.strptime(text, '%Y-%m-%d %H:%M'))


def date(seconds, search=False):
	return time.strftime('%a, %d %b %Y %H:%M:%S +0000' if search else '%a %b %d %H:%M:%S +0000 %Y', time.gmtime(seconds))


def one(items, key, value):
	for item in items:
		if str(item[key]) == str(value):
			return item
	raise LookupError(value)


def user_json(name):
	u = one(users, 'screen_name', name)
	return dict(u, followers_count=sum(b == name for a, b in follows), friends_count=sum(a == name for a, b in follows),
		statuses_count=sum(t['user'] == name for t in tweets))


def status_json(t):
	return {'id': t['id'], 'text': t['text'], 'created_at': date(t['time']), 'in_reply_to_status_id': t['reply'],
		'geo': t['geo'] and {'type': 'Point', 'coordinates': t['geo']}, 'user': user_json(t['user'])}


def tweet_json(t):
	return {'id': t['id'], 'text': t['text'], 'created_at': date(t['time'], True), 'from_user': t['user'],
		'from_user_id': one(users, 'screen_name', t['user'])['id'], 'geo': t['geo'] and {'type': 'Point', 'coordinates': t['geo']}}


def dm_json(d):
	return {'id': d['id'], 'text': d['text'], 'created_at': date(d['time']), 'sender_screen_name': d['from'],
		'recipient_screen_name': d['to'], 'sender': user_json(d['from']), 'recipient': user_json(d['to'])}


def newest(items):
	return sorted(items, key=lambda i: (i['time'], i['id']), reverse=True)


def page(items, q, size_name, size):
	size, number = int(q.get(size_name, size)), int(q.get('page', 1))
	return items[(number - 1) * size:number * size]


def answer(path, q):
	me = users[0]['screen_name']
	if path == '/1/statuses/home_timeline.json':
		shown = [me] + [b for a, b in follows if a == me]
		return [status_json(t) for t in page(newest(t for t in tweets if t['user'] in shown), q, 'count', 20)]
	if path == '/1/statuses/update.json':
		if not q.get('status', '').strip():
			raise ValueError('Status text is missing.')
		reply = q.get('in_reply_to_status_id')
		tweets.append({'id': len(tweets) + 1, 'user': me, 'time': time.time(), 'geo': None, 'text': q['status'],
			'reply': int(reply) if reply else None})
		return status_json(tweets[-1])
	if path.startswith('/1/statuses/show/'):
		return status_json(one(tweets, 'id', path[len('/1/statuses/show/'):-len('.json')]))
	if path == '/1/statuses/mentions.json':
		return [status_json(t) for t in newest(t for t in tweets if re.search(r'@%s\b' % me, t['text'], re.I))]
	if path == '/1/statuses/user_timeline.json':
		name = one(users, 'screen_name', q.get('screen_name'))['screen_name']
		return [status_json(t) for t in page(newest(t for t in tweets if t['user'] == name), q, 'count', 20)]
	if path == '/1/users/show.json':
		return user_json(q.get('screen_name'))
	if path == '/1/users/lookup.json':
		return [user_json(one(users, 'id', i)['screen_name']) for i in q.get('user_id', '').split(',') if i]
	if path == '/1/followers/ids.json':
		return {'ids': [one(users, 'screen_name', a)['id'] for a, b in follows if b == me], 'next_cursor': 0, 'previous_cursor': 0}
	if path == '/1/direct_messages.json':
		return [dm_json(d) for d in newest(d for d in dms if d['to'] == me)]
	if path == '/1/trends/1.json':
		tags = Counter(tag for t in tweets for tag in re.findall(r'#\w+', t['text']))
		return [{'as_of': str(int(time.time())), 'trends': [{'name': tag, 'query': tag} for tag, n in tags.most_common(10)]}]
	if path == '/search.json':
		words = q.get('q', '').lower().split()
		found = [t for t in newest(tweets) if all(w in t['text'].lower() for w in words)]
		return {'results': [tweet_json(t) for t in page(found, q, 'rpp', 15)], 'page': int(q.get('page', 1)), 'query': q.get('q', '')}
	raise LookupError(path)


class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		self.reply(parse_qs(urlparse(self.path).query))

	def do_POST(self):
		self.reply(parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()))

	def reply(self, params):
		path = urlparse(self.path).path
		try:
			code, body = 200, answer(path, {k: v[0] for k, v in params.items()})
		except LookupError:
			code, body = 404, {'error': 'Sorry, that page does not exist', 'request': path}
		except ValueError as e:
			code, body = 403, {'error': str(e), 'request': path}
		data = json.dumps(body).encode()
		self.send_response(code)
		self.send_header('Content-Type', 'application/json; charset=utf-8')
		self.send_header('Content-Length', str(len(data)))
		self.end_headers()
		self.wfile.write(data)


if __name__ == '__main__':
	load(sys.argv[2])
	ThreadingHTTPServer(('localhost', int(sys.argv[1])), Handler).serve_forever()
