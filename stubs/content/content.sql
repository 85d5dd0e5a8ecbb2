-- The phrasebook content that the server packs into the content object (content.db + sounds).
-- Pages are numbered from 0. Each word's sound is the file <sound>.dat beside content.db.
CREATE TABLE book (content_key TEXT, lang TEXT, title TEXT, url_scheme TEXT);
CREATE TABLE page (page_no INTEGER, label TEXT);
CREATE TABLE word (id INTEGER PRIMARY KEY, page INTEGER, idx INTEGER, sound TEXT,
                   japanese TEXT, alien TEXT, ruby TEXT, kana TEXT);
CREATE TABLE word_index (idx INTEGER, kana TEXT);

INSERT INTO book VALUES ('yubisashi_taiwan', 'zh_TW', 'Yubisashi Taiwan', 'yubisashi-taiwan://');

INSERT INTO page VALUES (0, 'Greetings');
INSERT INTO page VALUES (1, 'Food');

INSERT INTO word_index VALUES (1, 'あ');
INSERT INTO word_index VALUES (2, 'こ');
INSERT INTO word_index VALUES (3, 'す');
INSERT INTO word_index VALUES (4, 'た');

INSERT INTO word VALUES (1, 0, 2, 's0001', 'こんにちは', '你好', 'ni hao', 'こんにちは');
INSERT INTO word VALUES (2, 0, 1, 's0002', 'ありがとう', '謝謝', 'xie xie', 'ありがとう');
INSERT INTO word VALUES (3, 0, 3, 's0003', 'すみません', '不好意思', 'bu hao yi si', 'すみません');
INSERT INTO word VALUES (4, 1, 2, 's0004', 'ご飯', '飯', 'fan', 'ごはん');
INSERT INTO word VALUES (5, 1, 1, 's0005', '甘い', '甜', 'tian', 'あまい');
-- page 2 is not in this edition: its word is left out of the index lists, so 'た' shows no data
INSERT INTO word VALUES (6, 2, 4, 's0006', '高い', '貴', 'gui', 'たかい');
