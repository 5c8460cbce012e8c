-- German titles and texts over data.sql (content language de). Links keep their wikiids.

UPDATE historyevents SET title = 'Schlacht um Alesia', wikiurl = 'Schlacht_um_Alesia' WHERE wikiid = 'Battle of Alesia';
UPDATE historyevents SET title = 'Schlacht von Soissons', wikiurl = 'Schlacht_von_Soissons_(486)' WHERE wikiid = 'Battle of Soissons';
UPDATE historyevents SET title = 'Ludwig XIV. wird König', wikiurl = 'Ludwig_XIV.' WHERE wikiid = 'Louis XIV becomes king';
UPDATE historyevents SET title = 'Der Hof zieht nach Versailles', wikiurl = 'Schloss_Versailles' WHERE wikiid = 'Palace of Versailles';
UPDATE historyevents SET title = 'Edikt von Fontainebleau', wikiurl = 'Edikt_von_Fontainebleau' WHERE wikiid = 'Edict of Fontainebleau';
UPDATE historyevents SET title = 'Sturm auf die Bastille', wikiurl = 'Sturm_auf_die_Bastille' WHERE wikiid = 'Storming of the Bastille';
UPDATE historyevents SET title = 'Hinrichtung Ludwigs XVI.', wikiurl = 'Ludwig_XVI.' WHERE wikiid = 'Execution of Louis XVI';
UPDATE historyevents SET title = 'Kaiserkrönung Napoleons', wikiurl = 'Napoleon_Bonaparte' WHERE wikiid = 'Coronation of Napoleon';
UPDATE historyevents SET title = 'Schlacht bei Waterloo', wikiurl = 'Schlacht_bei_Waterloo' WHERE wikiid = 'Battle of Waterloo';
UPDATE historyevents SET title = 'Aufstand der Boudicca', wikiurl = 'Boudicca' WHERE wikiid = 'Boudican revolt';
UPDATE historyevents SET title = 'Bau des Hadrianswalls', wikiurl = 'Hadrianswall' WHERE wikiid = 'Hadrian''s Wall';
UPDATE historyevents SET title = 'Schlacht von Bosworth', wikiurl = 'Schlacht_von_Bosworth' WHERE wikiid = 'Battle of Bosworth Field';
UPDATE historyevents SET title = 'Untergang der Spanischen Armada', wikiurl = 'Spanische_Armada' WHERE wikiid = 'Spanish Armada';
UPDATE historyevents SET title = 'Hinrichtung Karls I.', wikiurl = 'Karl_I._(England)' WHERE wikiid = 'Execution of Charles I';
UPDATE historyevents SET title = 'Großer Brand von London', wikiurl = 'Großer_Brand_von_London' WHERE wikiid = 'Great Fire of London';
UPDATE historyevents SET title = 'Glorreiche Revolution', wikiurl = 'Glorious_Revolution' WHERE wikiid = 'Glorious Revolution';
UPDATE historyevents SET title = 'Union von England und Schottland', wikiurl = 'Act_of_Union_1707' WHERE wikiid = 'Acts of Union 1707';
UPDATE historyevents SET title = 'Georg I. wird König', wikiurl = 'Georg_I._(Großbritannien)' WHERE wikiid = 'George I becomes king';
UPDATE historyevents SET title = 'Schlacht von Trafalgar', wikiurl = 'Schlacht_von_Trafalgar' WHERE wikiid = 'Battle of Trafalgar';
UPDATE historyevents SET title = 'Eroberung von Tenochtitlan', wikiurl = 'Tenochtitlan' WHERE wikiid = 'Fall of Tenochtitlan';
UPDATE historyevents SET title = 'Gründung von Jamestown', wikiurl = 'Jamestown_(Virginia)' WHERE wikiid = 'Jamestown';
UPDATE historyevents SET title = 'Mayflower-Vertrag', wikiurl = 'Mayflower-Vertrag' WHERE wikiid = 'Mayflower Compact';
UPDATE historyevents SET title = 'Boston Tea Party', wikiurl = 'Boston_Tea_Party' WHERE wikiid = 'Boston Tea Party';
UPDATE historyevents SET title = 'Unabhängigkeitserklärung', wikiurl = 'Unabhängigkeitserklärung_der_Vereinigten_Staaten' WHERE wikiid = 'Declaration of Independence';
UPDATE historyevents SET title = 'Frieden von Paris', wikiurl = 'Frieden_von_Paris_(1783)' WHERE wikiid = 'Treaty of Paris (1783)';
UPDATE historyevents SET title = 'Ermordung Caesars', wikiurl = 'Gaius_Iulius_Caesar' WHERE wikiid = 'Assassination of Julius Caesar';

UPDATE historyphases SET title = 'Römisches Gallien', wikiurl = 'Gallia' WHERE wikiid = 'Roman Gaul';
UPDATE historyphases SET title = 'Herrschaft Ludwigs XIV.', wikiurl = 'Ludwig_XIV.' WHERE wikiid = 'Reign of Louis XIV';
UPDATE historyphases SET title = 'Französische Revolution', wikiurl = 'Französische_Revolution' WHERE wikiid = 'French Revolution';
UPDATE historyphases SET title = 'Erstes Kaiserreich', wikiurl = 'Erstes_Kaiserreich' WHERE wikiid = 'First French Empire';
UPDATE historyphases SET title = 'Römisches Britannien', wikiurl = 'Britannia' WHERE wikiid = 'Roman Britain';
UPDATE historyphases SET title = 'Tudorzeit', wikiurl = 'Haus_Tudor' WHERE wikiid = 'Tudor period';
UPDATE historyphases SET title = 'Stuartzeit', wikiurl = 'Haus_Stuart' WHERE wikiid = 'Stuart period';
UPDATE historyphases SET title = 'Georgianische Ära', wikiurl = 'Georgianische_Ära' WHERE wikiid = 'Georgian era';
UPDATE historyphases SET title = 'Aztekenreich', wikiurl = 'Azteken' WHERE wikiid = 'Aztec Empire';
UPDATE historyphases SET title = 'Dreizehn Kolonien', wikiurl = 'Dreizehn_Kolonien' WHERE wikiid = 'Thirteen Colonies';
UPDATE historyphases SET title = 'Amerikanische Revolution', wikiurl = 'Amerikanische_Revolution' WHERE wikiid = 'American Revolution';

UPDATE historydata SET eventtext = '<p><b>1648</b>: Der Westfälische Frieden beendet den Dreißigjährigen Krieg im Heiligen Römischen Reich. In Frankreich erschüttert die Fronde, ein Aufstand des Adels und des Pariser Parlaments, die Regentschaft für den jungen König (siehe [[Louis XIV becomes king]]). In England schlägt das Heer die Königstreuen ein zweites Mal; die [[Execution of Charles I]] folgt im Januar 1649.</p>' WHERE wikiid = '1648';
UPDATE historydata SET eventtitle = 'Juli 1789', eventtext = '<p><b>Juli 1789</b>: Der König zieht Truppen um Paris zusammen und entlässt seinen Finanzminister Necker. Am 14. Juli nehmen die Pariser die Bastille ein ([[Storming of the Bastille]]). Die Unruhen greifen auf das Land über, und die Nationalversammlung beginnt mit der Arbeit an einer Verfassung.</p>' WHERE wikiid = 'July 1789';
UPDATE historydata SET eventtext = '<p><b>1815</b>: Napoleon kehrt für hundert Tage von Elba zurück und wird in der [[Battle of Waterloo]] geschlagen. Der Wiener Kongress ordnet Europa neu.</p>' WHERE wikiid = '1815';

UPDATE wikitexts SET section = 'Einleitung', wikitext = '<p>Der <b>Sturm auf die Bastille</b> fand am Nachmittag des 14. Juli 1789 in Paris statt. Eine bewaffnete Menge belagerte und eroberte die Festung und das Gefängnis, ein Zeichen königlicher Macht mitten in der Stadt. Der Tag gilt als Beginn der Französischen Revolution und ist Frankreichs Nationalfeiertag. Siehe auch [[July 1789]].</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 0;
UPDATE wikitexts SET section = 'Vorgeschichte', wikitext = '<h2>Vorgeschichte</h2><p>Das Königreich war tief verschuldet. Die Kriege und die Pracht des Hofes seit den Tagen von [[Palace of Versailles]] hatten die Kasse geleert, und nach einer schlechten Ernte war das Brot teuer geworden. Im Mai 1789 berief der König zum ersten Mal seit 1614 die Generalstände ein.</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 1;
UPDATE wikitexts SET section = 'Die Nationalversammlung', wikitext = '<h3>Die Nationalversammlung</h3><p>Am 17. Juni erklärte sich der Dritte Stand zur Nationalversammlung und schwor, nicht auseinanderzugehen, bevor Frankreich eine Verfassung habe. Als der König am 11. Juli Necker entließ, fürchtete Paris, die Truppen würden die Versammlung auflösen.</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 2;
UPDATE wikitexts SET section = 'Folgen', wikitext = '<h2>Folgen</h2><p>Die Festung wurde binnen Monaten abgerissen. Der König nahm die neue Ordnung vorerst hin, doch die Revolution ging weiter: 1792 fiel die Monarchie, und im Januar 1793 folgte die [[Execution of Louis XVI]].</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 3;

UPDATE wikitexts SET section = 'Einleitung', wikitext = '<p>Ludwig XIV., der <b>Sonnenkönig</b>, regierte Frankreich 72 Jahre lang, länger als jeder andere europäische Monarch. Er kam als Kind auf den Thron ([[Louis XIV becomes king]]); die Regentschaft seiner Mutter erlebte die Wirren von [[1648]].</p>' WHERE wikiid = 'Reign of Louis XIV' AND sortorder = 0;
UPDATE wikitexts SET section = 'Versailles', wikitext = '<h2>Versailles</h2><p>Ab 1682 lebte der Hof in Versailles ([[Palace of Versailles]]). Die Adligen, die dort in der Nähe des Königs wohnten, hatten wenig Zeit für Verschwörungen in der Provinz.</p>' WHERE wikiid = 'Reign of Louis XIV' AND sortorder = 1;
UPDATE wikitexts SET section = 'Religion', wikitext = '<h2>Religion</h2><p>Mit dem [[Edict of Fontainebleau]] widerrief der König 1685 das Edikt von Nantes. Rund 200.000 Hugenotten verließen Frankreich und gingen nach England, in die Niederlande, nach Preußen und in die amerikanischen Kolonien.</p>' WHERE wikiid = 'Reign of Louis XIV' AND sortorder = 2;

UPDATE wikitexts SET section = 'Einleitung', wikitext = '<p>Am 4. Juli 1776 nahm der Zweite Kontinentalkongress in Philadelphia die <b>Unabhängigkeitserklärung</b> an. Die dreizehn Kolonien erklärten, nicht länger Teil des Britischen Weltreichs zu sein. Der Streit war seit Jahren gewachsen, spätestens seit der [[Boston Tea Party]].</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 0;
UPDATE wikitexts SET section = 'Entstehung', wikitext = '<h2>Entstehung</h2><p>Ein Ausschuss aus fünf Männern entwarf den Text; Thomas Jefferson schrieb die erste Fassung, die John Adams und Benjamin Franklin überarbeiteten. Der Kongress stimmte am 2. Juli für die Unabhängigkeit und einigte sich zwei Tage später auf den Wortlaut.</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 1;
UPDATE wikitexts SET section = 'Unterzeichnung', wikitext = '<h3>Unterzeichnung</h3><p>Die meisten Delegierten unterschrieben die Reinschrift am 2. August 1776. John Hancock, der Präsident des Kongresses, unterschrieb als Erster und am größten.</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 2;
UPDATE wikitexts SET section = 'Folgen', wikitext = '<h2>Folgen</h2><p>Der Krieg dauerte noch Jahre. Großbritannien erkannte die Unabhängigkeit der Vereinigten Staaten erst im [[Treaty of Paris (1783)]] an.</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 3;
